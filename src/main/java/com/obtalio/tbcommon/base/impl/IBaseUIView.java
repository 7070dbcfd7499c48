package com.obtalio.tbcommon.base.impl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * The view contract shared by BaseActivity and BaseFragment. The last three methods are supplied
 * by every screen: its content layout, then its views, then its data, in that order.
 */
public interface IBaseUIView {

    View getRootView();

    void showToast(CharSequence message);

    void showLoadView();

    void showLoadView(CharSequence message);

    void showErrorView();

    void showErrorView(CharSequence error);

    void showContentView();

    int getColorRes(int resId);

    Drawable getDrawableRes(int resId);

    void showLoadDialog();

    void dismissLoadDialog();

    void onReLoadData();

    int setContentLayoutId();

    void initView(Bundle savedInstanceState);

    void initData();
}
