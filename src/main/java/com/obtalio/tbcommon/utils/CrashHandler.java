/*
 * Installs a process-wide uncaught-exception handler that logs each crash through Timber and then
 * forwards it to whichever handler was the default before init. getInstance lazily creates the
 * single instance, and init must run once, from the Application, to capture the previous default
 * and register this one.
 */
package com.obtalio.tbcommon.utils;

import android.app.Application;

import timber.log.Timber;

/**
 * 全局错误处理工具类
 *
 * 使用方法： 在Application中对该类进行全局初始化, for example:
 *                      CrashHandler crashHandler =CrashHandler.getInstance();
 *                      //注册crashHandler
 *                      crashHandler.init( this );
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler crashHandler;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Application application;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    /**
     * 简单搞定单例模式
     */
    public static synchronized CrashHandler getInstance() {
        if (crashHandler == null) {
            synchronized (CrashHandler.class) {
                if (crashHandler == null) {
                    crashHandler = new CrashHandler();
                }
            }
        }
        return crashHandler;
    }

    private CrashHandler() {

    }

    /**
     * 初始化
     *
     * @param application application
     */
    public void init( Application application ) {
        this.application = application;
        // The previous handler is saved before the replacement so that uncaughtException can
        // forward to it and the usual crash handling still runs after logging.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler( this );
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     *
     * @param thread thread
     * @param ex     ex
     */
    @Override
    public void uncaughtException( Thread thread, Throwable ex ) {
        Timber.e( ex );

        //记录后交给系统默认的异常处理器处理
        mDefaultHandler.uncaughtException( thread, ex );
    }

}
