package com.obtalio.tbcommon.base.activity;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The AppCompat root of every screen. It supplies the scheduler transformer that UIController asks
 * the bound activity for.
 */
public class IActivity extends AppCompatActivity {

    /**
     * Subscribes and disposes on the io pool and delivers results on the main thread.
     */
    public <T> ObservableTransformer<T, T> observableToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
