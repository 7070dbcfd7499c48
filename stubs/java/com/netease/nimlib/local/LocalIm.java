// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.local;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All NIM services in one in-process object: the IM's state, kept in memory per account.
 * <p>
 * A P2P message is stored in the sender's history and, as a received message, in the peer's
 * history (the peer's recent contact counts it unread), so an account that logs in on this device
 * later finds what was sent to it; messages that came while it was offline are handed to the
 * observers at its log-in. Custom notifications are accepted and go nowhere: nothing listens. Observers and callbacks run on the main
 * thread.
 */
public final class LocalIm implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        UserService, EventSubscribeService {
    /** Log-in refused: empty account or token. */
    private static final int CODE_BAD_LOGIN = 302;
    /** Local failure: the call needs a logged-in account. */
    private static final int CODE_NOT_LOGGED_IN = 1000;
    /** A message without a session id. */
    private static final int CODE_BAD_PARAM = 414;

    /**
     * All IM state lives in this one object's memory and is lost when the process ends, whereas
     * the real SDK keeps history and recent contacts in a local database and on its servers.
     */
    private static final LocalIm INSTANCE = new LocalIm();

    public static LocalIm get() {
        return INSTANCE;
    }

    private SDKOptions options;
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;
    private MsgAttachmentParser parser;
    private String chattingAccount;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;

    /** owner account -> session key -> messages in time order. */
    private final Map<String, Map<String, List<MessageImpl>>> histories = new HashMap<>();
    /** owner account -> session key -> recent contact. */
    private final Map<String, Map<String, RecentContactImpl>> recents = new HashMap<>();
    private final Map<String, Map<UserInfoFieldEnum, Object>> profiles = new HashMap<>();
    /** addressee -> what arrived while it was not logged in here. */
    private final Map<String, List<IMMessage>> offlineMessages = new HashMap<>();
    /** subscriber -> "eventType/publisher" -> expiry time (ms). */
    private final Map<String, Map<String, Long>> subscriptions = new HashMap<>();

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();

    private LocalIm() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> void tell(List<Observer<T>> observers, final T event) {
        for (final Observer<T> o : observers) {
            post(() -> o.onEvent(event));
        }
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    // ---------------------------------------------------------------- state used by the UIKit

    public synchronized void setOptions(SDKOptions options) {
        this.options = options;
    }

    public synchronized UserInfoProvider getUserInfoProvider() {
        return options == null ? null : options.userInfoProvider;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    synchronized MsgAttachment parseAttachment(String attachStr) {
        return parser == null ? null : parser.parse(attachStr);
    }

    // ---------------------------------------------------------------- AuthService / observer

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account and token logs in here; the real SDK checks the token with its
        // server and can refuse it.
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return LocalFuture.failure(CODE_BAD_LOGIN);
        }
        List<IMMessage> messages;
        List<RecentContact> contacts;
        synchronized (this) {
            account = info.getAccount();
            status = StatusCode.LOGINED;
            chattingAccount = null;
            chattingType = SessionTypeEnum.None;
            messages = offlineMessages.remove(account);
            contacts = messages == null ? null : recentContactsOf(account);
        }
        tell(statusObservers, StatusCode.LOGINED);
        if (messages != null) {
            tell(receiveObservers, messages);
            tell(recentObservers, contacts);
        }
        return LocalFuture.success(info);
    }

    @Override
    public synchronized void logout() {
        account = null;
        status = StatusCode.UNLOGIN;
        chattingAccount = null;
        chattingType = SessionTypeEnum.None;
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    // ---------------------------------------------------------------- MsgService

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        MessageImpl m = (MessageImpl) message;
        RecentContact changed = null;
        int failure;
        synchronized (this) {
            failure = account == null ? CODE_NOT_LOGGED_IN : CODE_BAD_PARAM;
            if (account == null || isEmpty(m.getSessionId())) {
                m.setStatus(MsgStatusEnum.fail);
            } else {
                String from = account;
                m.setSent(from, nameOf(from), MsgStatusEnum.success);
                changed = store(from, m.copy(m.getSessionId(), MsgDirectionEnum.Out, MsgStatusEnum.success), false).copy();
                String to = m.getSessionId();
                // Only a P2P message reaches another account here; a team message stays in the
                // sender's history alone, whereas the real SDK delivers it to the team's members.
                if (m.getSessionType() == SessionTypeEnum.P2P && !isEmpty(to) && !to.equals(from)) {
                    MessageImpl received = m.copy(from, MsgDirectionEnum.In, MsgStatusEnum.unread);
                    store(to, received, true);
                    List<IMMessage> inbox = offlineMessages.get(to);
                    if (inbox == null) {
                        inbox = new ArrayList<>();
                        offlineMessages.put(to, inbox);
                    }
                    inbox.add(received.copy());
                }
            }
        }
        tell(msgStatusObservers, (IMMessage) m);
        if (changed == null) {
            return LocalFuture.failure(failure);
        }
        tell(recentObservers, Collections.singletonList(changed));
        return LocalFuture.success(null);
    }

    /** Adds (or, on a resend, replaces) the owner's copy and updates the owner's recent contact. */
    private RecentContactImpl store(String owner, MessageImpl m, boolean incoming) {
        String k = key(m.getSessionId(), m.getSessionType());
        List<MessageImpl> history = historyOf(owner, k);
        for (Iterator<MessageImpl> it = history.iterator(); it.hasNext(); ) {
            if (it.next().getUuid().equals(m.getUuid())) {
                it.remove();
            }
        }
        history.add(m);
        RecentContactImpl contact = recentOf(owner, m.getSessionId(), m.getSessionType(), m.getTime());
        boolean open = owner.equals(account) && m.getSessionId().equals(chattingAccount)
                && m.getSessionType() == chattingType;
        contact.update(m, incoming && !open);
        return contact;
    }

    private List<MessageImpl> historyOf(String owner, String sessionKey) {
        Map<String, List<MessageImpl>> sessions = histories.get(owner);
        if (sessions == null) {
            sessions = new HashMap<>();
            histories.put(owner, sessions);
        }
        List<MessageImpl> history = sessions.get(sessionKey);
        if (history == null) {
            history = new ArrayList<>();
            sessions.put(sessionKey, history);
        }
        return history;
    }

    private RecentContactImpl recentOf(String owner, String contactId, SessionTypeEnum type, long time) {
        Map<String, RecentContactImpl> contacts = recents.get(owner);
        if (contacts == null) {
            contacts = new LinkedHashMap<>();
            recents.put(owner, contacts);
        }
        RecentContactImpl contact = contacts.get(key(contactId, type));
        if (contact == null) {
            contact = new RecentContactImpl(contactId, type, time);
            contacts.put(key(contactId, type), contact);
        }
        return contact;
    }

    private List<RecentContact> recentContactsOf(String owner) {
        List<RecentContact> list = new ArrayList<>();
        Map<String, RecentContactImpl> contacts = recents.get(owner);
        if (contacts != null) {
            for (RecentContactImpl c : contacts.values()) {
                list.add(c.copy());
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    @Override
    public void setChattingAccount(String chatting, SessionTypeEnum sessionType) {
        RecentContact cleared = null;
        synchronized (this) {
            chattingAccount = chatting;
            chattingType = sessionType;
            Map<String, RecentContactImpl> contacts = account == null ? null : recents.get(account);
            RecentContactImpl c = contacts == null || chatting == null ? null : contacts.get(key(chatting, sessionType));
            if (c != null && c.unreadCount > 0) {
                c.unreadCount = 0;
                for (MessageImpl m : historyOf(account, key(chatting, sessionType))) {
                    if (m.getStatus() == MsgStatusEnum.unread) {
                        m.setStatus(MsgStatusEnum.read);
                    }
                }
                cleared = c.copy();
            }
        }
        if (cleared != null) {
            tell(recentObservers, Collections.singletonList(cleared));
        }
    }

    @Override
    public RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum sessionType, long tag, long time,
                                                  boolean saveToDB) {
        // The tag and saveToDB arguments are ignored here: the contact gets no tag and stays in
        // memory only, while the real SDK sets the tag and can save the contact to its database.
        RecentContact created;
        synchronized (this) {
            if (account == null || isEmpty(contactId)) {
                return null;
            }
            created = recentOf(account, contactId, sessionType, time).copy();
        }
        tell(recentObservers, Collections.singletonList(created));
        return created;
    }

    @Override
    public synchronized void deleteRecentContact(String contactId, SessionTypeEnum sessionType, DeleteTypeEnum deleteType,
                                                 boolean sendAck) {
        // deleteType and sendAck are ignored here, so only the in-memory contact is removed,
        // whereas the real SDK's deleteType can also remove the contact on the server.
        Map<String, RecentContactImpl> contacts = account == null ? null : recents.get(account);
        if (contacts != null) {
            contacts.remove(key(contactId, sessionType));
        }
    }

    @Override
    public synchronized void clearChattingHistory(String contactId, SessionTypeEnum sessionType) {
        Map<String, List<MessageImpl>> sessions = account == null ? null : histories.get(account);
        if (sessions != null) {
            sessions.remove(key(contactId, sessionType));
        }
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        synchronized (this) {
            if (account == null) {
                return LocalFuture.failure(CODE_NOT_LOGGED_IN);
            }
        }
        return LocalFuture.success(null);
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        if (account == null) {
            return LocalFuture.failure(CODE_NOT_LOGGED_IN);
        }
        return LocalFuture.success(recentContactsOf(account));
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        Map<String, RecentContactImpl> contacts = account == null ? null : recents.get(account);
        if (contacts != null) {
            for (RecentContactImpl c : contacts.values()) {
                total += c.unreadCount;
            }
        }
        return total;
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                          int limit, boolean asc) {
        if (account == null) {
            return LocalFuture.failure(CODE_NOT_LOGGED_IN);
        }
        long time = anchor.getTime() > 0 ? anchor.getTime() : Long.MAX_VALUE;
        List<MessageImpl> history = historyOf(account, key(anchor.getSessionId(), anchor.getSessionType()));
        List<IMMessage> picked = new ArrayList<>();
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            for (int i = history.size() - 1; i >= 0 && picked.size() < limit; i--) {
                MessageImpl m = history.get(i);
                if (m.getTime() < time && !m.getUuid().equals(anchor.getUuid())) {
                    picked.add(0, m.copy());
                }
            }
        } else {
            for (MessageImpl m : history) {
                if (picked.size() >= limit) {
                    break;
                }
                if (m.getTime() > anchor.getTime() && !m.getUuid().equals(anchor.getUuid())) {
                    picked.add(m.copy());
                }
            }
        }
        if (!asc) {
            Collections.reverse(picked);
        }
        return LocalFuture.success(picked);
    }

    // ---------------------------------------------------------------- MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    // ---------------------------------------------------------------- UserService

    @Override
    public synchronized InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) {
            return LocalFuture.failure(CODE_NOT_LOGGED_IN);
        }
        Map<UserInfoFieldEnum, Object> profile = profiles.get(account);
        if (profile == null) {
            profile = new EnumMap<>(UserInfoFieldEnum.class);
            profiles.put(account, profile);
        }
        profile.putAll(fields);
        return LocalFuture.success(null);
    }

    @Override
    public synchronized NimUserInfo getUserInfo(String userAccount) {
        // Only profiles saved through updateUserInfo on this device are known here, so any other
        // account gives null, whereas the real SDK also holds profiles fetched from its server.
        Map<UserInfoFieldEnum, Object> profile = profiles.get(userAccount);
        if (profile == null) {
            return null;
        }
        return new Profile(userAccount, text(profile.get(UserInfoFieldEnum.Name)),
                text(profile.get(UserInfoFieldEnum.AVATAR)), text(profile.get(UserInfoFieldEnum.EXTEND)));
    }

    private static final class Profile implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;
        private final String extension;

        Profile(String account, String name, String avatar, String extension) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
            this.extension = extension;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getExtension() {
            return extension;
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private String nameOf(String userAccount) {
        Map<UserInfoFieldEnum, Object> profile = profiles.get(userAccount);
        return profile == null ? null : text(profile.get(UserInfoFieldEnum.Name));
    }

    // ---------------------------------------------------------------- EventSubscribeService

    @Override
    public synchronized InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        if (account == null) {
            return LocalFuture.failure(CODE_NOT_LOGGED_IN);
        }
        // Subscriptions are only recorded here; no event ever reaches the subscriber, whereas the
        // real SDK pushes the subscribed publishers' events to its observer.
        Map<String, Long> mine = subscriptions.get(account);
        if (mine == null) {
            mine = new HashMap<>();
            subscriptions.put(account, mine);
        }
        List<String> failed = new ArrayList<>();
        long expiresAt = System.currentTimeMillis() + request.getExpiry() * 1000L;
        if (request.getPublishers() != null) {
            for (String publisher : request.getPublishers()) {
                if (isEmpty(publisher)) {
                    failed.add(publisher);
                } else {
                    mine.put(request.getEventType() + "/" + publisher, expiresAt);
                }
            }
        }
        return LocalFuture.success(failed);
    }

    @Override
    public synchronized InvocationFuture<Void> unSubscribeEvent(EventSubscribeRequest request) {
        if (account == null) {
            return LocalFuture.failure(CODE_NOT_LOGGED_IN);
        }
        Map<String, Long> mine = subscriptions.get(account);
        if (mine != null && request.getPublishers() != null) {
            for (String publisher : request.getPublishers()) {
                mine.remove(request.getEventType() + "/" + publisher);
            }
        }
        return LocalFuture.success(null);
    }
}
