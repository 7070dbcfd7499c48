/*
 * Abstract application base that stores itself in a static field and creates one shared
 * HttpController in onCreate. Heavier setup runs only when initApp is called, and onCreate does
 * not call it: the crash handler, the image loader, screen-unit scaling and a global RxJava error
 * handler. Subclasses override the token, logout, request-code and channel hooks, whose defaults
 * do nothing or return empty strings. Version and process-name helpers read from PackageManager
 * and ActivityManager.
 */
package com.obtalio.tbcommon;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.obtalio.tbcommon.imageloader.loader.ImageLoader;
import com.obtalio.tbcommon.net.HttpController;
import com.obtalio.tbcommon.utils.CrashHandler;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

import timber.log.Timber;

public abstract class CommonApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static CommonApplication _instance;
    private HttpController mController = null;

    private Typeface mTypeface;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        mController = new HttpController(this);
    }

    /**
     * Not called by onCreate; a subclass must invoke it itself, typically once during startup.
     */
    public void initApp() {
        CrashHandler.getInstance().init(this);
        ImageLoader.init(this, "");
        configUnits();
        setRxJavaErrorHandler();
    }

    public static CommonApplication getInstance() {
        return _instance;
    }

    public HttpController getController() {
        return mController;
    }

    public void onRequestCode(String errCode) {
    }

    public String getToken() {
        return "";
    }

    public void loginOut() {
    }

    public static <T> ObservableTransformer<T, T> defaultObservable() {
        // Subscribes and disposes on the io scheduler and delivers results on the Android main
        // thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void configUnits() {
        AutoSizeConfig.getInstance()
                .setBaseOnWidth(true)
                .setCustomFragment(true)
                .setLog(false)
                .getUnitsManager()
                .setSupportDP(true)
                .setSupportSP(true)
                .setSupportSubunits(Subunits.MM);
    }

    private void setRxJavaErrorHandler() {
        // Installs a process-wide handler for errors RxJava cannot deliver. Such errors are logged
        // through Timber instead of reaching RxJava's default handling.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                Timber.e(e);
            }
        });
    }

    public long getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // Returns -1 as a sentinel when the package lookup fails; getVersionName uses the
            // string "-1" in the same case.
            return -1;
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "-1";
        }
    }

    public String getChannelName() {
        return "";
    }

    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param context
     * @return 返回进程的名字
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the running processes by PID against this process and returns null when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) { //Process.myPid() 获取进程ID
                return process.processName;
            }
        }
        return null;
    }

}
