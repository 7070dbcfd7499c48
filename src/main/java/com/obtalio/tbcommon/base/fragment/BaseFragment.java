/*
 * Gives fragments a UIController that owns the root view and the load, error and content states,
 * an HttpController for service providers, and a map from tag to the observer of a running
 * request. onCreate fetches the HttpController. onCreateView binds the controller and sets the
 * subclass layout. onViewCreated registers for events and then runs initView and initData.
 * onDestroyView undoes the view-bound parts. Requests go through requestHttpData, which replaces a
 * running request that has the same tag. Each observer removes its own tag from the map when it
 * completes.
 */
package com.obtalio.tbcommon.base.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obtalio.tbcommon.CommonApplication;
import com.obtalio.tbcommon.base.UIController;
import com.obtalio.tbcommon.base.impl.IBaseUIView;
import com.obtalio.tbcommon.event.UserLoginStatusChange;
import com.obtalio.tbcommon.net.BaseResultObserver;
import com.obtalio.tbcommon.net.HttpController;
import com.obtalio.tbcommon.net.ParamsNullException;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment counterpart of BaseActivity. The UIController lives with the fragment's view: it is
 * bound in onCreateView and unbound in onDestroyView, together with the EventBus registration and
 * the request queue. Between those two calls every view helper does nothing or returns null/0.
 */
public abstract class BaseFragment extends Fragment implements IBaseUIView {

    /**
     * Non-null only between onCreateView and onDestroyView. The view helpers below check it before
     * they delegate.
     */
    protected UIController mUIController = null;

    /**
     * Set in onCreate and kept when the view is re-created. getProvider uses it without a null
     * check, so calling getProvider before onCreate throws a NullPointerException.
     */
    protected HttpController mHttpController = null;

    /**
     * Created in onViewCreated and set to null in onDestroyView, so each new view starts with an
     * empty queue.
     */
    private ConcurrentHashMap<String, BaseResultObserver<?>> requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A controller that is already set is kept.
        if (null == mHttpController) {
            mHttpController = CommonApplication.getInstance().getController();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //绑定UIController
        mUIController = UIController.bind(this);
        // setContentLayoutId is called on the next line, before initView, so the layout id it
        // returns cannot depend on the fragment's views.
        View rootView = mUIController.init(inflater, container, savedInstanceState);
        //内容布局
        mUIController.setMainContentLayoutId(setContentLayoutId());
        return rootView;
    }

    /**
     * initView runs here, once the view exists, so subclasses can use requireView(). EventBus
     * registration and the request queue come first, as in BaseActivity.onCreate.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass that already registered is left alone; EventBus throws on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // onDestroyView nulls the map, so it is created again here whenever a new view is created.
        if (null == requestQueue) {
            requestQueue = new ConcurrentHashMap<>();
        }
        // initData runs after initView, so it can use the views that initView found.
        initView(savedInstanceState);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This check, repeated in each lifecycle callback below, skips the forwarding when there
        // is no view, because the controller is null then.
        if (null != mUIController) {
            mUIController.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mUIController) {
            mUIController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mUIController) {
            mUIController.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mUIController) {
            mUIController.onStop();
        }
    }

    /**
     * The controller is unbound first, so late callbacks take the null branch. Pending requests
     * are disposed, since their results would only reach a view that is gone.
     */
    @Override
    public void onDestroyView() {
        if (null != mUIController) {
            mUIController.unBind();
            mUIController = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // clearQueue disposes every pending observer. Nulling the map afterwards makes
        // cancelRequest and removeQueue do nothing until the next view is created.
        clearQueue();
        requestQueue = null;
        // The superclass call comes last, after the fragment's own teardown.
        super.onDestroyView();
    }

    @Override
    public View getRootView() {
        // Returns null when there is no view. getColorRes returns 0 and getDrawableRes returns
        // null in the same case.
        return null == mUIController ? null : mUIController.getRootView();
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

    @Override
    public void dismissLoadDialog() {
        if (null != mUIController) {
            mUIController.dismissLoadDialog();
        }
    }

    @Override
    public void onReLoadData() {

    }

    /**
     * Logging out is handled by the host BaseActivity, which finishes itself; a fragment only hears
     * about a log-in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginChange(UserLoginStatusChange loginStatusChange) {
        if (loginStatusChange.isLogin()) {
            onUserLogin();
        }
    }

    public void onUserLogin() {

    }

    /**
     * Returns the same transformer as IActivity.observableToMain and does not need the controller,
     * so it also works when there is no view.
     */
    public <T> ObservableTransformer<T, T> observableToMain() {
        return CommonApplication.defaultObservable();
    }

    /**
     * Same as the four-argument form with scheduler = true.
     */
    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> resultObserver) {
        requestHttpData(tag, observable, resultObserver, true);
    }

    /**
     * Works like BaseActivity.requestHttpData: one request per tag, errors for missing parameters
     * go to the observer's onError, and the observer removes its tag when it completes.
     */
    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> resultObserver, boolean scheduler) {
        Objects.requireNonNull(resultObserver, "BaseResultObserver is null");
        // With no view, the request fails at once through onError and is never subscribed.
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
        // A running request with the same tag is disposed before the new observer takes its place.
        // For example, two calls with tag "list" leave only the second observer in the map, and
        // only that observer delivers results.
        if (null != requestQueue) {
            cancelRequest(tag);
            requestQueue.put(tag, resultObserver);
        }
        // The listener is set before subscribing, so even a request that completes during
        // subscribe removes its tag.
        resultObserver.setRequestCompleteListener(this::removeQueue, tag);
        // true composes the controller's observableToMain. false composes its defaultObservable.
        if (scheduler) {
            observable.compose(mUIController.observableToMain()).subscribe(resultObserver);
        } else {
            observable.compose(mUIController.defaultObservable()).subscribe(resultObserver);
        }
    }

    public <T extends BaseServiceProvider<?>> T getProvider(Class<T> tClass) {
        // Throws a NullPointerException before onCreate, since mHttpController is still null then.
        return mHttpController.getProvider(tClass);
    }

    public void cancelRequest(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // A tag with no entry is left alone.
        if (null != requestQueue && requestQueue.containsKey(tag)) {
            BaseResultObserver<?> resultObserver = requestQueue.get(tag);
            if (null != resultObserver) {
                if (!resultObserver.isDisposed()) {
                    resultObserver.dispose();
                }
                // The entry is removed even when its observer was already disposed.
                requestQueue.remove(tag);
            }
        }
    }

    protected void removeQueue(String tag) {
        // Observers call this when they complete. After onDestroyView the map is null and the call
        // is ignored.
        if (null == requestQueue || TextUtils.isEmpty(tag)) {
            return;
        }
        requestQueue.remove(tag);
    }

    protected void clearQueue() {
        if (null == requestQueue) {
            return;
        }
        // The key set is a live view of the map. An observer that completes during the loop can
        // remove its tag, so get may return null, hence the null check.
        Set<String> keySet = requestQueue.keySet();
        Iterator<String> iterator = keySet.iterator();
        BaseResultObserver<?> observer;
        while (iterator.hasNext()) {
            observer = requestQueue.get(iterator.next());
            if (null != observer && !observer.isDisposed()) {
                observer.dispose();
            }
        }
        // Entries are only removed here, in one step after the loop.
        requestQueue.clear();
    }
}
