// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/** The messages of one session, in time order; a message is kept once (by uuid). */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.Holder> {
    public static class Holder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase msgHolder;

        Holder(View itemView, MsgViewHolderBase msgHolder) {
            super(itemView);
            this.msgHolder = msgHolder;
        }
    }

    public MsgAdapter() {
        super(new ArrayList<>());
    }

    /** Adds the message, or replaces the one with its uuid. */
    public void put(IMMessage message) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUuid().equals(message.getUuid())) {
                data.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
        int at = data.size();
        while (at > 0 && data.get(at - 1).getTime() > message.getTime()) {
            at--;
        }
        data.add(at, message);
        notifyItemInserted(at);
    }

    public void putAll(List<IMMessage> messages) {
        for (IMMessage m : messages) {
            put(m);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return MsgViewHolderFactory.getViewType(getItem(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase msgHolder = MsgViewHolderFactory.create(viewType, this);
        return new Holder(msgHolder.createView(parent), msgHolder);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.msgHolder.bind(getItem(position));
    }
}
