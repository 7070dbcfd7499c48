// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Which view holder shows a message: the one registered for its attachment's class, else the text one. */
public class MsgViewHolderFactory {
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> byAttachment = new HashMap<>();
    /** View type i of the adapter is holder class i. */
    private static final List<Class<? extends MsgViewHolderBase>> viewTypes = new ArrayList<>();

    static {
        viewTypes.add(MsgViewHolderText.class);
    }

    public static synchronized void register(Class<? extends MsgAttachment> attachClass,
                                             Class<? extends MsgViewHolderBase> viewHolderClass) {
        byAttachment.put(attachClass, viewHolderClass);
        if (!viewTypes.contains(viewHolderClass)) {
            viewTypes.add(viewHolderClass);
        }
    }

    public static synchronized int getViewType(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> holder = byAttachment.get(c);
            if (holder != null) {
                return viewTypes.indexOf(holder);
            }
        }
        return 0;
    }

    public static synchronized MsgViewHolderBase create(int viewType, BaseMultiItemFetchLoadAdapter adapter) {
        try {
            return viewTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(adapter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + viewTypes.get(viewType), e);
        }
    }
}
