// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.session.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.impl.SuperLikeCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.Serializable;
import java.util.List;

/**
 * The chat of one session: the message list and, below it, a text box with a send button.
 * Arguments: "account" (the session id), "type" (SessionTypeEnum, P2P when absent) and
 * "hasCustomerService" (the peer is customer service).
 * <p>
 * Sending: unless either side is customer service, a known identity status other than "1" stops
 * the message and asks the host (SuperLikeCallback.showTipsDialog) to explain; a sent message is
 * reported through SuperLikeCallback.sendMsg.
 */
public class MessageFragment extends Fragment {
    private static final int HISTORY_LIMIT = 100;

    private String sessionId;
    private SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    private boolean hasCustomerService;
    private boolean currentUserCustomerService;
    private String identityStatus;
    private int containerId;
    private int bottomVisibility = View.VISIBLE;
    private SuperLikeCallback mSuperLikeCallback;

    private MsgAdapter adapter;
    private RecyclerView messageListView;
    private LinearLayout bottomLayout;
    private EditText inputView;

    private final Observer<List<IMMessage>> receiveObserver = messages -> {
        for (IMMessage m : messages) {
            show(m);
        }
    };
    private final Observer<IMMessage> statusObserver = this::show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sessionId = args.getString("account");
            Serializable type = args.getSerializable("type");
            if (type instanceof SessionTypeEnum) {
                sessionType = (SessionTypeEnum) type;
            }
            hasCustomerService = args.getBoolean("hasCustomerService", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.content.Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);

        adapter = new MsgAdapter();
        messageListView = new RecyclerView(context);
        messageListView.setLayoutManager(new LinearLayoutManager(context));
        messageListView.setAdapter(adapter);
        root.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setBackgroundColor(Color.WHITE);
        bottomLayout.setPadding(pad, pad, pad, pad);
        inputView = new EditText(context);
        inputView.setHint("输入消息");
        bottomLayout.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> onSendClicked());
        bottomLayout.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomLayout.setVisibility(bottomVisibility);
        root.addView(bottomLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(receiveObserver, true);
        observe.observeMsgStatus(statusObserver, true);
        loadHistory();
        return root;
    }

    private void loadHistory() {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, HISTORY_LIMIT, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        if (adapter != null) {
                            adapter.putAll(messages);
                            scrollToBottom();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    /** Shows a message of this session (new, or with a changed status). */
    private void show(IMMessage message) {
        if (adapter == null || message.getSessionType() != sessionType
                || !TextUtils.equals(message.getSessionId(), sessionId)) {
            return;
        }
        adapter.put(message);
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (messageListView != null && adapter.getItemCount() > 0) {
            messageListView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private boolean mustAuthenticateFirst() {
        return !currentUserCustomerService && !hasCustomerService
                && identityStatus != null && !"1".equals(identityStatus);
    }

    private void onSendClicked() {
        String text = inputView.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        if (mustAuthenticateFirst()) {
            if (mSuperLikeCallback != null) {
                mSuperLikeCallback.showTipsDialog();
            }
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        inputView.setText("");
        show(message);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (mSuperLikeCallback != null) {
                    mSuperLikeCallback.sendMsg();
                }
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    @Override
    public void onDestroyView() {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(receiveObserver, false);
        observe.observeMsgStatus(statusObserver, false);
        adapter = null;
        messageListView = null;
        bottomLayout = null;
        inputView = null;
        super.onDestroyView();
    }

    /** Back closes nothing here (there is no input panel to fold): the host handles it. */
    public boolean onBackPressed() {
        return false;
    }

    /** The id of the host's view that holds this fragment. */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setCurrentUserCustomerService(boolean currentUserCustomerService) {
        this.currentUserCustomerService = currentUserCustomerService;
    }

    /** The current user's identity status; "1" lets messages go out. */
    public void setIdentityStatus(String identityStatus) {
        this.identityStatus = identityStatus;
    }

    /** Shows (View.VISIBLE) or hides the text box and send button. */
    public void setShowBottom(int visibility) {
        bottomVisibility = visibility;
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
    }

    public void setSuperLikeCallback(SuperLikeCallback callback) {
        mSuperLikeCallback = callback;
    }

    public SuperLikeCallback getmSuperLikeCallback() {
        return mSuperLikeCallback;
    }
}
