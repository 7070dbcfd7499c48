/*
 * Text message row for GreetAchment messages: it computes the flag's display text but collapses
 * the row to zero size, so nothing shows in the list.
 */
package com.obnelix.im;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderGreet extends MsgViewHolderText {

    public MsgViewHolderGreet(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {
        if (message.getAttachment() == null) {
            return "未知消息";
        }
        // The cast assumes a GreetAchment attachment. The null check above returns before the row
        // is hidden.
        GreetAchment attachment = (GreetAchment) message.getAttachment();
        setVisibility(View.GONE);
        return attachment.getContent();
    }

    /**
     * The layout params must be RecyclerView.LayoutParams. Any value other than VISIBLE zeroes
     * width and height so the hidden row leaves no gap; VISIBLE restores full width and
     * wrap-content height.
     */
    public void setVisibility(int gone) {
        view.setVisibility(gone);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) layoutParams;
        if (gone == View.VISIBLE) {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            param.width = 0;
            param.height = 0;
        }
        view.setLayoutParams(param);
    }
}
