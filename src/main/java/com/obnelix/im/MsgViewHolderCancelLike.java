/*
 * Text message row for CancelLikeachment messages that reads the attachment's display text and
 * then collapses the row so it takes no space in the list.
 */
package com.obnelix.im;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 取消点赞
 */
public class MsgViewHolderCancelLike extends MsgViewHolderText {

    public MsgViewHolderCancelLike(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {
        if (message.getAttachment() == null) {
            // Without an attachment the row is not collapsed, and it shows a fixed unknown-message
            // text.
            return "未知消息";
        }
        // Assumes the attachment is a CancelLikeachment; any other type throws ClassCastException
        // here.
        CancelLikeachment attachment = (CancelLikeachment) message.getAttachment();
        setVisibility(View.GONE);
        return attachment.getContent();
    }

    /**
     * Hiding the view alone would keep its slot, so any value other than VISIBLE also sets width
     * and height to 0. VISIBLE restores full width and wrap-content height. The params must be
     * RecyclerView.LayoutParams.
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
