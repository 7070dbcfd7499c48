/*
 * The constructor builds the panel in code: a vertical LinearLayout holding a 36dp spinner with a
 * 13sp white message below it, on a transparent window. The Builder collects the message and the
 * two cancel flags, and build() creates the dialog from them. setBuilder is public, so a builder's
 * settings can be applied again to a dialog that already exists.
 */
package com.obtalio.tbcommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalio.tbcommon.weight.LoadDialogProgressView;

/**
 * A modal loading dialog: a spinner over a message on a dark rounded panel. It is built in code,
 * so it needs no layout. The spinner runs while the dialog is shown.
 */
public class LoadDialog extends Dialog {

    private final LoadDialogProgressView mProgressView;
    private final TextView mTvMsg;

    private LoadDialog(Builder builder) {
        super(builder.context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes below are dp values turned into pixels. At density 2.0, the 16dp padding is 32px
        // and the 36dp spinner is 72px. At 1.5, the 10dp margin is 15px, and the int casts drop
        // any fraction.
        float density = builder.context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        // The value is ARGB: alpha 0xCC out of 0xFF, so black at 80% opacity.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        mProgressView = new LoadDialogProgressView(builder.context);
        int size = (int) (36 * density);
        layout.addView(mProgressView, new LinearLayout.LayoutParams(size, size));

        mTvMsg = new TextView(builder.context);
        mTvMsg.setTextColor(Color.WHITE);
        mTvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = (int) (10 * density);
        layout.addView(mTvMsg, msgParams);

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so that only the rounded panel shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Called last, once mTvMsg exists, because setBuilder writes to it.
        setBuilder(builder);
    }

    /**
     * Applies the builder's message and cancel settings to this dialog. An empty message hides the
     * text.
     */
    public void setBuilder(Builder builder) {
        mTvMsg.setText(builder.msg);
        // A null message counts as empty as well.
        mTvMsg.setVisibility(TextUtils.isEmpty(builder.msg) ? TextView.GONE : TextView.VISIBLE);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mProgressView.spin();
    }

    @Override
    protected void onStop() {
        // The spinner is stopped before the dialog's own onStop runs.
        mProgressView.stopSpinning();
        super.onStop();
    }

    public static class Builder {
        private final Context context;
        /**
         * Shown unless setMsg replaces it. Setting null or "" hides the text.
         */
        private String msg = "Load...";
        /**
         * Both flags default to true, so by default the back key and a touch outside both close
         * the dialog.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public LoadDialog build() {
            return new LoadDialog(this);
        }
    }
}
