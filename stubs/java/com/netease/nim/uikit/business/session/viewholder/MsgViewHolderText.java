// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/** A text bubble; subclasses change the text through getDisplayText(). */
public class MsgViewHolderText extends MsgViewHolderBase {
    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View inflateContentView() {
        bodyTextView = new TextView(context);
        bodyTextView.setTextSize(15);
        bodyTextView.setTextColor(Color.BLACK);
        bodyTextView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        bodyTextView.setPadding(dp(10), dp(8), dp(10), dp(8));
        return bodyTextView;
    }

    @Override
    protected void bindContentView() {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(6));
        bubble.setColor(isReceivedMessage() ? Color.WHITE : 0xFF9EEA6A);
        bodyTextView.setBackground(bubble);
        bodyTextView.setText(getDisplayText());
    }

    protected String getDisplayText() {
        return message.getContent();
    }
}
