/*
 * Base screen that builds its root view through a bound UIController and then hands setup to
 * subclasses through initView and initData. Most UI calls forward to the controller and do nothing
 * once onDestroy has set it to null. HTTP requests are tracked by tag in a concurrent map.
 * Starting a request with a tag already in use disposes the older one, a finished request removes
 * its own entry, and destroy disposes every entry still in the map. Logout events can finish the
 * screen, and a touch outside a focused EditText hides the soft keyboard.
 */
package com.obtalio.tbcommon.base.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.obtalio.tbcommon.CommonApplication;
import com.obtalio.tbcommon.R;
import com.obtalio.tbcommon.base.BaseAppManager;
import com.obtalio.tbcommon.base.UIController;
import com.obtalio.tbcommon.base.impl.IBaseUIView;
import com.obtalio.tbcommon.event.UserLoginStatusChange;
import com.obtalio.tbcommon.net.BaseResultObserver;
import com.obtalio.tbcommon.net.HttpController;
import com.obtalio.tbcommon.net.ParamsNullException;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

public abstract class BaseActivity extends IActivity implements IBaseUIView {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    protected UIController mUIController = null;

    private boolean isBindUserLogin = true;

    protected HttpController mHttpController = null;

    /**
     * Maps each request tag to the observer of its latest request, so each tag has at most one
     * live request.
     */
    private ConcurrentHashMap<String, BaseResultObserver<?>> requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTypeface();
        super.onCreate(savedInstanceState);
        //绑定UIController
        mUIController = UIController.bind(this);
        // The root view comes from the controller, and the subclass layout id is handed to it only
        // after setContentView, so init must run first.
        View rootView = mUIController.init();
        setContentView(rootView);
        //内容布局
        mUIController.setMainContentLayoutId(setContentLayoutId());

        // The check avoids EventBus's exception on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // While this map is null, requests still run but are not tracked or cancelled by tag.
        if (null == requestQueue) {
            requestQueue = new ConcurrentHashMap<>();
        }
        if (null == mHttpController) {
            // getProvider relies on this shared controller, so it must only be called after
            // onCreate.
            mHttpController = CommonApplication.getInstance().getController();
        }
        //添加
        BaseAppManager.getInstance().addActivity(this);

        {
            //设置状态栏颜色
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorTitleBackgroundColor));
            StatusBarCompat.changeToLightStatusBar(this);
        }

        // Runs last so subclasses find the controller, request map and HTTP controller already
        // set.
        initView(savedInstanceState);
        initData();
    }

    private void setTypeface() {
    }

    @Override
    public View getRootView() {
        return null == mUIController ? null : mUIController.getRootView();
    }

    @Override
    public Resources getResources() {
        // Each call reapplies AutoSize's global density conversion before the resources are
        // returned.
        Resources resources = super.getResources();
        if (resources != null) {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources);
        }
        return resources;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lifecycle callbacks are forwarded only while the controller is bound.
        if (null != mUIController) {
            mUIController.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mUIController) {
            mUIController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mUIController) {
            mUIController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mUIController) {
            mUIController.onStop();
        }
    }

    @Override
    public void showToast(CharSequence message) {
        if (null != mUIController) {
            mUIController.showToast(message);
        }
    }

    @Override
    public void showLoadView() {
        if (null != mUIController) {
            mUIController.showLoadView();
        }
    }

    @Override
    public void showLoadView(CharSequence message) {
        if (null != mUIController) {
            mUIController.showLoadView(message);
        }
    }

    @Override
    public void showErrorView() {
        if (null != mUIController) {
            mUIController.showErrorView();
        }
    }

    @Override
    public void showErrorView(CharSequence error) {
        if (null != mUIController) {
            mUIController.showErrorView(error);
        }
    }

    @Override
    public void showContentView() {
        if (null != mUIController) {
            mUIController.showContentView();
        }
    }

    @Override
    public int getColorRes(int resId) {
        // Returns 0 when no controller is bound.
        return null == mUIController ? 0 : mUIController.getColorRes(resId);
    }

    @Override
    public Drawable getDrawableRes(int resId) {
        return null == mUIController ? null : mUIController.getDrawableRes(resId);
    }

    @Override
    public void showLoadDialog() {
        if (null != mUIController) {
            mUIController.showLoadDialog();
        }
    }

    public void showLoadDialog(String message) {
        if (null != mUIController) {
            mUIController.showLoadDialog(message);
        }
    }

    @Override
    public void dismissLoadDialog() {
        if (null != mUIController) {
            mUIController.dismissLoadDialog();
        }
    }

    @Override
    public void onReLoadData() {

    }

    @Override
    protected void onDestroy() {
        // Unbinding and clearing the controller first turns any later UI call into a no-op.
        if (null != mUIController) {
            mUIController.unBind();
            mUIController = null;
        }
        //移除
        BaseAppManager.getInstance().removeActivity(this);
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pending requests are disposed, and the map is then set to null so that later
        // requestHttpData calls skip tracking.
        clearQueue();
        requestQueue = null;
    }

    public void setBindUserLogin(boolean bindUserLogin) {
        // When false, a logout event still logs out of the application but leaves this screen
        // open.
        isBindUserLogin = bindUserLogin;
    }

    /**
     * Delivered on the main thread. On login only the onUserLogin hook runs. On logout the
     * application always logs out, and only a bound screen also signs off analytics and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginChange(UserLoginStatusChange loginStatusChange) {
        if (loginStatusChange.isLogin()) {
            onUserLogin();
        } else {
            CommonApplication.getInstance().loginOut();
            if (isBindUserLogin) {
                MobclickAgent.onProfileSignOff();
                finish();
            }
        }
    }

    public void onUserLogin() {

    }

    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> resultObserver) {
        // Uses the main-thread transformer by default.
        requestHttpData(tag, observable, resultObserver, true);
    }

    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> resultObserver, boolean scheduler) {
        // A null observer throws NullPointerException. The other bad inputs are reported through
        // the observer's onError and return without subscribing.
        Objects.requireNonNull(resultObserver, "BaseResultObserver is null");
        if (null == mUIController) {
            resultObserver.onError(new ParamsNullException("BaseUIView params is null , tag = " + tag + " , current class is " + getClass().getSimpleName()));
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            resultObserver.onError(new ParamsNullException("tag params is null , current class is " + getClass().getSimpleName()));
            return;
        }
        if (null == observable) {
            resultObserver.onError(new ParamsNullException("observable params is null , tag = " + tag + " , current class is " + getClass().getSimpleName()));
            return;
        }
        // Any earlier request under the same tag is disposed before the new one takes its place.
        // For example, requesting "list" twice cancels the first "list" call.
        if (null != requestQueue) {
            cancelRequest(tag);
            requestQueue.put(tag, resultObserver);
        }
        // When the request completes, the listener calls removeQueue with this tag so that the
        // entry does not stay in the map.
        resultObserver.setRequestCompleteListener(this::removeQueue, tag);
        // The flag picks which of the controller's two transformers wraps the stream before
        // subscribing.
        if (scheduler) {
            observable.compose(mUIController.observableToMain()).subscribe(resultObserver);
        } else {
            observable.compose(mUIController.defaultObservable()).subscribe(resultObserver);
        }
    }

    public <T extends BaseServiceProvider<?>> T getProvider(Class<T> tClass) {
        return mHttpController.getProvider(tClass);
    }

    public void cancelRequest(String tag) {
        // An empty tag or an unknown tag does nothing. A tracked observer is disposed if still
        // live and then removed.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (null != requestQueue && requestQueue.containsKey(tag)) {
            BaseResultObserver<?> resultObserver = requestQueue.get(tag);
            if (null != resultObserver) {
                if (!resultObserver.isDisposed()) {
                    resultObserver.dispose();
                }
                requestQueue.remove(tag);
            }
        }
    }

    protected void removeQueue(String tag) {
        // Called by the completion listener and tolerates a null map after onDestroy.
        if (null == requestQueue) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (requestQueue.containsKey(tag)) {
            requestQueue.remove(tag);
        }
    }

    protected void clearQueue() {
        if (null == requestQueue) {
            return;
        }
        Set<String> keySet = requestQueue.keySet();
        Iterator<String> iterator = keySet.iterator();
        BaseResultObserver observer;
        // Iterating the concurrent map's key set does not throw if entries change meanwhile.
        while (iterator.hasNext()) {
            String tag = iterator.next();
            observer = requestQueue.get(tag);
            if (null != observer && !observer.isDisposed()) {
                observer.dispose();
            }
        }
        // Clears every entry, including observers that were already disposed.
        requestQueue.clear();
    }

    /**
     * On by default, so tapping outside a focused EditText hides the keyboard.
     */
    private boolean isInterceptClick = true;

    /**
     * 是否拦截点击事件
     */
    public void setInterceptClick(boolean interceptClick) {
        isInterceptClick = interceptClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. If the keyboard is actually hidden, returning true consumes
        // the tap so the view under the finger does not get it. Otherwise dispatch continues
        // normally.
        if (isInterceptClick && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                if (hideKeyboard(v.getWindowToken())) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏软键盘：焦点在输入框上且触摸点位于输入框之外
     *
     * @param v     当前获取焦点
     * @param event 触摸事件
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (null == v) {
            return false;
        }
        if (v instanceof EditText) {
            // The bounds use window coordinates to compare against the touch point. Example: an
            // EditText at (100,200) sized 300x80 spans x 100–400 and y 200–280, so a tap at
            // (50,220) is outside and returns true. Edges count as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // Returns false for focused views that are not EditText, so their taps are never
        // intercepted.
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token 软键盘token
     */
    private boolean hideKeyboard(IBinder token) {
        // Without a window token there is nothing to hide, so it returns false and the touch is
        // dispatched normally.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
