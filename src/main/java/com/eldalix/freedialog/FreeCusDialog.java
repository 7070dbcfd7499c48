package com.eldalix.freedialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldalix.freedialog.dialog.WeakOnShowListener;

/**
 * A dialog built from a layout: a subclass gives the layout (getLayoutId) and wires its views in
 * createView, reaching them with getView(id). The dialog spans the screen's width at the given
 * gravity (centre by default), can slide in from its edge (setTrend), and tells showJustPan when
 * the keyboard comes up or goes.
 */
public abstract class FreeCusDialog extends DialogFragment implements DialogInterface.OnShowListener {

    private View mRootView;
    private int mGravity = Gravity.CENTER;
    private int mElevation;
    private boolean mTrend;
    private boolean mKeyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Called once the layout is inflated (getView and getRootView work from here on).
     */
    public abstract void createView(@Nullable Bundle savedInstanceState);

    /**
     * Called with true when the keyboard comes up while the dialog is shown, and with false when it
     * goes; a subclass moves its content to keep the input in sight.
     */
    public void showJustPan(boolean isShow) {
    }

    public FreeCusDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * The distance, in dp, between the dialog and the screen edge of its gravity.
     */
    public FreeCusDialog setElevation(int elevation) {
        mElevation = elevation;
        return this;
    }

    /**
     * true = the dialog slides in from the edge of its gravity (fades in when centred).
     */
    public FreeCusDialog setTrend(boolean trend) {
        mTrend = trend;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    /**
     * The root view of the layout. It sits in a FrameLayout, so its layout params carry margins.
     */
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        mRootView = inflater.inflate(getLayoutId(), frame, false);
        frame.addView(mRootView);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createView(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (getDialog() != null) {
            // Set before the dialog shows (in super.onStart), or onShow would not come.
            getDialog().setOnShowListener(WeakOnShowListener.proxy(this));
        }
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = mGravity;
        params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mElevation, getResources().getDisplayMetrics());
        window.setAttributes(params);
        watchKeyboard(window.getDecorView());
    }

    @Override
    public void onStop() {
        if (mKeyboardListener != null && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        }
        mKeyboardListener = null;
        super.onStop();
    }

    /**
     * Slides (or fades) the layout in as the dialog appears.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (!mTrend || mRootView == null) {
            return;
        }
        if (mRootView.getHeight() > 0) {
            animateIn();
            return;
        }
        // Not laid out yet: start once the height is known, before the first frame.
        mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                animateIn();
                return true;
            }
        });
    }

    private void animateIn() {
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            mRootView.setTranslationY(mRootView.getHeight());
        } else if (vertical == Gravity.TOP) {
            mRootView.setTranslationY(-mRootView.getHeight());
        } else {
            mRootView.setAlpha(0f);
        }
        mRootView.animate().translationY(0f).alpha(1f).setDuration(250).start();
    }

    /**
     * The keyboard counts as shown when it hides more than a quarter of the screen.
     */
    private void watchKeyboard(View decorView) {
        if (mKeyboardListener != null) {
            return;
        }
        mKeyboardListener = () -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int screenHeight = decorView.getResources().getDisplayMetrics().heightPixels;
            boolean shown = screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
            if (shown != mKeyboardShown) {
                mKeyboardShown = shown;
                showJustPan(shown);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
    }
}
