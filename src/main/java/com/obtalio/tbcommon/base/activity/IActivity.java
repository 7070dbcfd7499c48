package com.obtalio.tbcommon.base.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.obtalio.tbcommon.CommonApplication;

import io.reactivex.ObservableTransformer;

/**
 * The AppCompat root of every screen. It supplies the scheduler transformer that UIController asks
 * the bound activity for.
 */
public class IActivity extends AppCompatActivity {

    /**
     * Subscribes and disposes on the io pool and delivers results on the main thread.
     */
    public <T> ObservableTransformer<T, T> observableToMain() {
        return CommonApplication.defaultObservable();
    }
}
