/*
 * Hosts a one-to-one chat screen: it embeds the IM kit's MessageFragment, fills in the peer's
 * title and tag, and gates sending behind a like or greeting state fetched from the server. On
 * creation, intent extras become fields and fragment arguments, and a profile request decides
 * whether the input bar or a like placeholder is shown. The fragment calls back through a
 * SuperLikeCallback for like status, verification prompts and a once-a-day chat log. Accepting or
 * declining a greeting posts a CancelSuperLikeEvent and sends a custom notification to the peer. A
 * proximity sensor switches voice playback to the earpiece while the phone is held close.
 */
package com.obnelix.ui.message;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.obnelix.R;
import com.obnelix.db.CustomerServiceDB;
import com.obnelix.dialog.ToAuthDialog;
import com.obnelix.dialog.ToEditInfoDialog;
import com.obnelix.dialog.ToIdentityAuthingDialog;
import com.obnelix.event.CancelSuperLikeEvent;
import com.obnelix.im.DemoCache;
import com.obnelix.listener.OnMultiClickListener;
import com.obnelix.popup.SessionUserDataPopup;
import com.obnelix.provider.TaskProvider;
import com.obnelix.provider.UserServiceProvider;
import com.obnelix.ui.dynamic.detail.DynamicAuthenticateTypeEntity;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoDataEntity;
import com.obnelix.ui.main.UserInfoEntity;
import com.obnelix.ui.mine.user.profile.ProfileJobActivity;
import com.obnelix.utils.CacheDataUtils;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.SuperLikeCallback;
import com.netease.nim.uikit.impl.SuperLikeStatusListener;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity;
import com.obtalio.tbcommon.base.entity.BaseEntity;
import com.obtalio.tbcommon.net.BaseResultObserver;
import com.obtalio.tbcommon.utils.SPUtils;
import com.obtalio.tbcommon.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Chat activity for a single peer, whose account id comes from the "account" extra. Most state is
 * filled in by asynchronous requests, so fields such as the peer profile, the popup and the
 * verification type stay null until their first successful response.
 */
public class SessionContentActivity extends BaseActionBarActivity {
    /**
     * Header and like-placeholder views, looked up once in initView; expandLine's height follows
     * the profile popup while it is open.
     */
    private LinearLayout mLayoutLike;
    private ConstraintLayout mLayout1;
    private AppCompatTextView mTvTitle, mTvUserTag, mTvLikeTips;
    private AppCompatImageView mIvStatus;

    private View expandLine;
    private View mUnderLine;

    /**
     * Builds the intent that initView reads. SINGLE_TOP with CLEAR_TOP brings an instance already
     * in the task to the front and clears the activities above it, instead of stacking a second
     * chat screen. A fresh DefaultP2PSessionCustomization is always attached, so the
     * "customization" branch in initView always finds one when the screen is opened this way.
     */
    public static void start(Context context, String contactId, String name, boolean isCustomerService, String userType) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", new DefaultP2PSessionCustomization());
        intent.putExtra("name", name);
        intent.putExtra("hasCustomerService", isCustomerService);
        intent.putExtra("userType", userType);
        intent.setClass(context, SessionContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as the other start, plus isGreet; when the peer's user_type is "0", a true value shows
     * the like and cancel buttons instead of a placeholder tip.
     */
    public static void start(Context context, String contactId, String name, boolean isCustomerService, String userType, boolean isGreet) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", new DefaultP2PSessionCustomization());
        intent.putExtra("name", name);
        intent.putExtra("hasCustomerService", isCustomerService);
        intent.putExtra("userType", userType);
        intent.putExtra("isGreet", isGreet);
        intent.setClass(context, SessionContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Copied from the intent in initView; hasCustomerService and userType are also passed on to
     * the fragment, and isGreet is cleared once the greeting is accepted.
     */
    private boolean hasCustomerService;
    private String userType;
    private boolean isGreet;
    private String mSessionId;
    /**
     * Null until getOtherPeopleInfoData succeeds; tapping the title while it is null starts the
     * request again instead of showing the popup.
     */
    private OtherPeopleInfoDataEntity mOtherPeopleInfoDataEntity = null;

    private MessageFragment messageFragment;
    private boolean isLike;

    private boolean isTodayTalk;//是否今天聊天
    private long talkTime;
    /**
     * Null until initData's request succeeds; while null, showTipsDialog returns without showing
     * anything.
     */
    private DynamicAuthenticateTypeEntity authenticateType;


    @Override
    public void initView(Bundle savedInstanceState) {
        mLayoutLike = findViewById(R.id.mLayoutLike);
        mLayout1 = findViewById(R.id.mLayout1);
        expandLine = findViewById(R.id.expandLine);
        mTvLikeTips = findViewById(R.id.mTvLikeTips);
        mTvTitle = findViewById(R.id.mTvTitle);
        mTvUserTag = findViewById(R.id.mTvUserTag);
        mIvStatus = findViewById(R.id.mIvStatus);
        mUnderLine = findViewById(R.id.mUnderLine);
        findViewById(R.id.mIvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The extras must be read before addMessageFragment, because it copies hasCustomerService
        // and userType into the fragment's arguments.
        hasCustomerService = getIntent().getBooleanExtra("hasCustomerService", false);
        userType = getIntent().getStringExtra("userType");
        isGreet = getIntent().getBooleanExtra("isGreet", false);
        mSessionId = getIntent().getStringExtra("account");

        // Prefers the name passed by the caller and falls back to the IM kit's display name for
        // the account.
        if (getIntent().hasExtra("name")) {
            mTvTitle.setText(getIntent().getStringExtra("name"));
        } else {
            mTvTitle.setText(UserInfoHelper.getUserDisplayName(mSessionId));
        }

        // Kept so that activity results can be forwarded to the customization in
        // getSuperLikeStatus.
        if (getIntent().hasExtra("customization")) {
            customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        }

        setInterceptClick(false);
        // The fragment is created before the profile request is sent, because that request's
        // callback calls setShowBottom and setIdentityStatus on it.
        addMessageFragment();
        initSensor();

        getOtherPeopleInfoData();

        // Title taps toggle the profile popup, except in customer-service chats (flagged by the
        // caller or recorded in CustomerServiceDB), which ignore them. If the profile or popup is
        // still missing, the tap only refetches, and the popup is built in the callback but not
        // shown; a later tap shows it. While it is shown, expandLine takes the popup's height and
        // the arrow points up; the dismiss listener undoes both.
        mTvTitle.setOnClickListener((v) -> {
            if (!hasCustomerService
                    && !CustomerServiceDB.hasCustomerService(mSessionId)) {
                if (mOtherPeopleInfoDataEntity == null) {
                    getOtherPeopleInfoData();
                } else if (popup == null) {
                    getOtherPeopleInfoData();
                } else {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    } else {
                        popup.show(mUnderLine);
                        mIvStatus.setImageResource(R.mipmap.icon_up);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandLine.getLayoutParams();
                        params.height = popup.getViewHeight();
                        expandLine.setLayoutParams(params);
                    }
                }
            }
        });

        // Like sends status "2", which reopens the input bar; cancel sends "1", which clears the
        // chat and closes the screen (see setGreetStatus).
        findViewById(R.id.mTvLike).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                setGreetStatus("2");
            }
        });

        findViewById(R.id.mTvCancelLike).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                setGreetStatus("1");
            }
        });
        // The session id is the preference key for the time of the last successful IMLog. The
        // stored default 0 means no log yet, so isTodayTalk is false. A timestamp from earlier
        // today gives true, which stops sendMsg from logging again.
        long times = SPUtils.getLong(mSessionId, 0);
        if (times != 0) {
            isTodayTalk = DateUtils.isToday(times);
        } else {
            isTodayTalk = false;
        }

    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_session_content;
    }

    @Override
    public void initData() {
        // Fetches the verification requirement that showTipsDialog checks before letting a message
        // go out.
        getDynamicAuthenticateType();
    }

    /**
     * ************************************ 生命周期 *******************************
     **/

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is null on devices without a proximity sensor, so the listener is registered
        // only when both exist; onPause unregisters it so readings stop while the screen is not in
        // front.
        if (sensorManager != null && proximitySensor != null) {
            // 注册传感器(Register listener)
            sensorManager.registerListener(sensorEventListener, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Tells the IM SDK which P2P conversation is open.
        NIMClient.getService(MsgService.class).setChattingAccount(mSessionId, SessionTypeEnum.P2P);

        //设置超级like回调
        setSuperLikeCallback(messageFragment);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null && proximitySensor != null) {
            // 取消监听器(Unregister listener)
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back, for example to close its own panels;
        // the activity closes only when it declines or is missing.
        if (messageFragment == null || !messageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are dropped; the rest pass through the like-status gate before
        // reaching the fragment and the customization.
        if (data != null) {
            //超级like
            getSuperLikeStatus(requestCode, resultCode, data);

        }
    }

    private SessionCustomization customization;

    /**
     * ***************************************发送消息和接收消息****************************************
     */
    // 添加消息界面
    private void addMessageFragment() {
        Bundle bundle = getIntent().getExtras();
        bundle.putSerializable("type", SessionTypeEnum.P2P);
        //传入是否是客服
        bundle.putBoolean("hasCustomerService", hasCustomerService);
        bundle.putString("userType", userType);
        //传入是否是超级like会话
        bundle.putBoolean("isSuperLike", true);

        messageFragment = new MessageFragment();
        messageFragment.setArguments(bundle);

        messageFragment.setContainerId(R.id.mLayoutContent);
        getSupportFragmentManager().beginTransaction().
                add(R.id.mLayoutContent, messageFragment).
                commitAllowingStateLoss();

        messageFragment.setCurrentUserCustomerService(TextUtils.equals(CacheDataUtils.INSTANCE.getUserInfoData().role, "1") || TextUtils.equals(CacheDataUtils.INSTANCE.getUserInfoData().role, "2"));

        setSuperLikeCallback(messageFragment);
    }

    //设置超级like回调
    private void setSuperLikeCallback(MessageFragment messageFragment) {
        if (messageFragment.getmSuperLikeCallback() != null) return;

        messageFragment.setSuperLikeCallback(new SuperLikeCallback() {
            @Override
            public void getSuperLikeStatus(SuperLikeStatusListener listeners) {
                SessionContentActivity.this.getSuperLikeStatusData(listeners);
            }

            @Override
            public void showTipsDialog() {
                // Does nothing when the verification type is missing or its status is "1".
                // Otherwise type picks the prompt: "1" shows a profile dialog, "2" handles
                // profession verification, and "3" handles identity verification. For example,
                // type "3" with identity_status "2" shows the in-progress dialog.
                UserInfoEntity entity = CacheDataUtils.INSTANCE.getUserInfoData();
                Timber.e("拦截发送 认证检测" + (authenticateType != null));
                if (authenticateType == null || TextUtils.equals(authenticateType.status, "1")) {
                    return;
                }
                String authenticationStaus = authenticateType.type;
                switch (authenticationStaus) {
                    case "1"://完善资料
                        // The profile dialog appears only for users whose new_user is not "0" and
                        // who have a non-empty information_status, which the dialog receives.
                        if (!entity.new_user.equals("0")) {
                            String information_status = entity.information_status;
                            if (!TextUtils.isEmpty(information_status)) {
                                new ToEditInfoDialog(SessionContentActivity.this, information_status, "").show();
                            }
                        }
                        break;
                    case "2"://职业认证
                        String profession_status = entity.profession_status;
                        // Profession status "1" needs nothing and "2" shows the in-progress
                        // dialog. Any other value first requires identity verification through
                        // checkIdAuth and opens the job verification screen only if that passes.
                        switch (profession_status) {
                            default:
                                if (checkIdAuth(CacheDataUtils.INSTANCE.getUserInfoData(), "实名认证后可使用职业认证哦")) {
                                    // 职业认证
                                    ProfileJobActivity.Companion.start(SessionContentActivity.this);
                                }
                                break;
                            case "1":
                                break;
                            case "2":
                                new ToIdentityAuthingDialog(SessionContentActivity.this, "").showDialog(R.mipmap.ic_jobauth_ing, "职业认证中…", "你的职业正在认证中，点击催一下吧～");
                                break;
                        }
                        break;
                    case "3"://身份认证
                        String identify_status = entity.identity_status;
                        // Identity status "0" or "3" offers verification and "2" shows the
                        // in-progress dialog; "1" and any other value show nothing.
                        switch (identify_status) {
                            case "0":
                            case "3":
                                // 去认证
                                new ToAuthDialog(SessionContentActivity.this, "").show();
                                break;
                            case "1":
                                break;
                            case "2":
                                // 认证审批中
                                new ToIdentityAuthingDialog(SessionContentActivity.this, "").show();
                                break;
                        }
                        break;
                }

            }

            @Override
            public void sendMsg() {
                // Chat activity is logged at most once per day per peer: after a successful IMLog
                // the flag is set, so later sends return here until the stored timestamp is no
                // longer today.
                if (isTodayTalk) {
                    return;
                }
                IMLog();
            }

            @Override
            public void onRevokeMsg() {
                //笔记撤回次数统计
                MobclickAgent.onEvent(SessionContentActivity.this, "notes_revoke");

            }
        });

    }

    //获取传感器实例
    private Sensor proximitySensor;
    // 调用距离传感器
    private SensorManager sensorManager;

    /**
     * getDefaultSensor returns null when the device has no proximity sensor; onResume and onPause
     * check for that.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the proximity distance. A reading of 0 means the phone is close to the
            // face, so audio goes to the earpiece. Any other reading restores the user's saved
            // earpiece preference instead of forcing the speaker.
            float distance = event.values[0];
            if (0.0 == distance) {//贴近手机
                // 切换成听筒播放
                MessageAudioControl.getInstance(SessionContentActivity.this).setEarPhoneModeEnable(true);
            } else { //远离手机
                MessageAudioControl.getInstance(SessionContentActivity.this).setEarPhoneModeEnable(UserPreferences.isEarPhoneModeEnable());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelSuperLike(CancelSuperLikeEvent cancelSuperLikeEvent) {
        // Refetches the profile only for events about this chat's peer, and only when the peer's
        // user_type is "0", so the placeholder and input bar reflect the new greeting state.
        if (TextUtils.equals(cancelSuperLikeEvent.userId, mSessionId) && TextUtils.equals(mOtherPeopleInfoDataEntity.user_type, "0")) {
            getOtherPeopleInfoData();
        }
    }

    /**
     * 业务扩展UI 实现结果回调
     */
    public void getSuperLikeStatus(int requestCode, int resultCode, Intent data) {

        boolean isCurrentUserCustomerService = TextUtils.equals(CacheDataUtils.INSTANCE.getUserInfoData().role, "1") || TextUtils.equals(CacheDataUtils.INSTANCE.getUserInfoData().role, "2");

        if (isCurrentUserCustomerService || hasCustomerService) {
            if (messageFragment != null) {
                messageFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (customization != null) {
                customization.onActivityResult(SessionContentActivity.this, requestCode, resultCode, data);
            }
            return;
        }

        getSuperLikeStatusData((likeStatus, desc) -> {
            if (TextUtils.equals(likeStatus, "1")) {
                if (messageFragment != null) {
                    messageFragment.onActivityResult(requestCode, resultCode, data);
                }
                if (customization != null) {
                    customization.onActivityResult(SessionContentActivity.this, requestCode, resultCode, data);
                }
            } else {
                if (!TextUtils.isEmpty(desc)) {
                    showToast(desc);
                } else {
                    showToast("对方暂未喜欢你");
                }
            }
        });
    }

    public void getSuperLikeStatusData(SuperLikeStatusListener listeners) {

        // Requests failing at any level (no response, unsuccessful result or missing data) report
        // status "0" with a network message, so sending stays blocked. On success the description
        // is empty, which makes getSuperLikeStatus fall back to its default toast.
        requestHttpData(
                "getSuperLikeStatusData",
                getProvider(UserServiceProvider.class).getSuperLikeStatus(mSessionId),
                new BaseResultObserver<UserSuperLikeEntity>() {
                    @Override
                    protected void onRequestComplete(UserSuperLikeEntity data) {
                        //获取不到数据默认不能发送
                        if (data == null || !data.isReqSuccess() || data.data == null) {
                            listeners.onLikeStatus("0", "网络异常，请稍后再试");
                        } else {
                            listeners.onLikeStatus(data.data.like_eachother, "");
                        }
                    }
                });

    }


    public void setGreetStatus(String status) {
        // The loading dialog is dismissed on every completion, but a failed result then returns
        // without changing the screen.
        showLoadDialog();
        requestHttpData(
                "getSuperLikeStatusData",
                getProvider(UserServiceProvider.class).setGreetStatus(mSessionId, status),
                new BaseResultObserver<BaseEntity>() {
                    @Override
                    protected void onRequestComplete(BaseEntity data) {
                        dismissLoadDialog();
                        if (data == null || !data.isReqSuccess()) {
                            return;
                        }
                        // Accepting hides the like layout, shows the input bar, clears isGreet,
                        // tells other listeners about this peer, and notifies the peer with
                        // placeholder "0".
                        if (TextUtils.equals(status, "2")) {
                            mLayoutLike.setVisibility(View.GONE);
                            messageFragment.setShowBottom(View.VISIBLE);
                            isGreet = false;
                            EventBus.getDefault().post(new CancelSuperLikeEvent(mSessionId, status));
                            //发送like状态
                            sendCustomNotification(mSessionId, "0");
                        } else {
                            //不喜欢,删除消息相关

                            MsgService msgService = NIMClient.getService(MsgService.class);
                            // Declining removes the recent-contact entry locally and clears the
                            // chat history for this peer. The event carries the current user's own
                            // id rather than the peer's, the peer is notified with placeholder
                            // "2", and the screen closes.
                            msgService.deleteRecentContact(mSessionId, SessionTypeEnum.P2P, DeleteTypeEnum.LOCAL, true);
                            msgService.clearChattingHistory(mSessionId, SessionTypeEnum.P2P);
                            EventBus.getDefault().post(new CancelSuperLikeEvent(CacheDataUtils.INSTANCE.getUserInfoData().id, status));
                            sendCustomNotification(mSessionId, "2");
                            finish();
                        }
                    }
                });

    }

    //发送自定义通知
    private void sendCustomNotification(String sessionId, String holder) {
        // The same compact JSON, with a fixed "id" of "8" and the given placeholder, is used both
        // as the notification content and as its push text. The sender is the account held by
        // DemoCache, and the session is P2P to the peer.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", "8");
        jsonObject.put("placeholder", holder);
        String jsonStr = jsonObject.toJSONString();
        CustomNotification customNotification = new CustomNotification();
        customNotification.setFromAccount(DemoCache.getAccount());
        customNotification.setSessionId(sessionId);
        // Not limited to receivers who are online at send time.
        customNotification.setSendToOnlineUserOnly(false);
        customNotification.setSessionType(SessionTypeEnum.P2P);
        customNotification.setApnsText(jsonStr);
        customNotification.setContent(jsonStr);
        NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);
    }


    /**
     * 获取他人信息数据
     */
    private void getOtherPeopleInfoData() {
        requestHttpData("getOtherPeopleInfoData", getProvider(UserServiceProvider.class)
                .getOtherPeopleInfoDataNotCheck(mSessionId), new BaseResultObserver<OtherPeopleInfoDataEntity>() {
            @Override
            protected void onRequestComplete(OtherPeopleInfoDataEntity data) {
                // Failed requests leave the previous profile, layout and popup as they were.
                if (data != null && data.isReqSuccess()) {
                    mOtherPeopleInfoDataEntity = data.data;
                    //判断是否展示like占位图
                    String user_type = mOtherPeopleInfoDataEntity.user_type;
                    // Peers with user_type "0" get the like layout and a hidden input bar. With
                    // isGreet, the like and cancel buttons are shown. Without it, placeholder "0"
                    // reopens the input bar and "1" to "3" pick a tip text. For example,
                    // placeholder "2" keeps the layout visible with noliketips_1 and the input
                    // hidden. Any other value keeps the layout with its current tip text.
                    if (TextUtils.equals(user_type, "0")) {
                        mLayoutLike.setVisibility(View.VISIBLE);
                        mLayoutLike.setBackgroundColor(ContextCompat.getColor(SessionContentActivity.this, R.color.white));
                        messageFragment.setShowBottom(View.GONE);
                        if (isGreet) {
                            mTvLikeTips.setVisibility(View.GONE);
                            mLayout1.setVisibility(View.VISIBLE);
                        } else {
                            String placeholder = mOtherPeopleInfoDataEntity.placeholder;
                            switch (placeholder) {
                                case "0":
                                    mLayoutLike.setVisibility(View.GONE);
                                    messageFragment.setShowBottom(View.VISIBLE);
                                    break;
                                case "1":
                                    mTvLikeTips.setText(getString(R.string.noliketips_3));
                                    break;
                                case "2":
                                    mTvLikeTips.setText(getString(R.string.noliketips_1));
                                    break;
                                case "3":
                                    mTvLikeTips.setText(getString(R.string.noliketips_2));
                                    break;
                            }

                        }
                    } else {
                        // Any other user_type opens the input bar directly and gives the fragment
                        // identity status "1".
                        mLayoutLike.setVisibility(View.GONE);
                        messageFragment.setShowBottom(View.VISIBLE);
                        messageFragment.setIdentityStatus("1");
                    }
                    // The header tag reads "official" for any peer whose user_type is not "0", and
                    // then the popup arrow is hidden. For user_type "0", self "2" shows a "sent on
                    // behalf" tag; otherwise no tag is shown and the arrow is visible.
                    String self = mOtherPeopleInfoDataEntity.self;
                    if (!TextUtils.equals(user_type, "0")) {
                        //官方
                        mTvUserTag.setText("官方");
                        mTvUserTag.setVisibility(View.VISIBLE);
                        mIvStatus.setVisibility(View.GONE);
                        mTvUserTag.setBackgroundResource(R.drawable.shape_00b5dc_2);
                    } else {
                        if (TextUtils.equals(self, "2")) {
                            mTvUserTag.setText("代发");
                            mTvUserTag.setVisibility(View.VISIBLE);
                            mTvUserTag.setBackgroundResource(R.drawable.shape_1676db_2);
                        } else {
                            mTvUserTag.setVisibility(View.GONE);
                        }
                        mIvStatus.setVisibility(View.VISIBLE);
                    }
                    // A new popup is built on every successful fetch, so it always shows the
                    // latest profile.
                    initPopupWindos();
                }
            }
        });

    }

    private SessionUserDataPopup popup;

    /**
     * The dismiss listener undoes what the title tap does on show: expandLine goes back to zero
     * height and the arrow points down.
     */
    private void initPopupWindos() {
        popup = new SessionUserDataPopup(this, mOtherPeopleInfoDataEntity);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandLine.getLayoutParams();
                params.height = 0;
                expandLine.setLayoutParams(params);
                mIvStatus.setImageResource(R.mipmap.icon_down);
            }
        });

    }

    private void IMLog() {
        requestHttpData("IMLog", getProvider(TaskProvider.class)
                .IMLog(mSessionId), new BaseResultObserver<BaseEntity>(false, false) {
            @Override
            protected void onRequestComplete(BaseEntity data) {
                // On success the flag and the persisted timestamp are updated together; initView
                // reads that timestamp back under the same session id key.
                if (data != null && data.isReqSuccess()) {
                    isTodayTalk = true;
                    SPUtils.saveLong(mSessionId, System.currentTimeMillis());
                }
            }
        });
    }

    // 检测是否实名认证,没有的话提示用户
    private boolean checkIdAuth(UserInfoEntity data, String toast) {
        // Case order does not matter to a Java switch: "1" returns true; "2" shows the caller's
        // message and returns false; any other status shows a generic prompt and returns false.
        String identity_status = data.identity_status;
        switch (identity_status) {
            default:
                ToastUtils.makeText("请先完成实名认证");
                return false;
            case "1":
                return true;
            case "2":
                ToastUtils.makeText(SessionContentActivity.this, toast);
                return false;
        }
    }

    private void getDynamicAuthenticateType() {

        requestHttpData("IMLog", getProvider(UserServiceProvider.class)
                .getDynamicAuthenticateType(), new BaseResultObserver<DynamicAuthenticateTypeEntity>(false, false) {
            @Override
            protected void onRequestComplete(DynamicAuthenticateTypeEntity data) {
                // Failed responses leave authenticateType null, so showTipsDialog stays silent.
                if (data != null && data.isReqSuccess()) {
                    authenticateType = data.data;
                    // Any exception thrown while logging the status or passing it to the fragment
                    // is caught and ignored, so it cannot crash the response callback.
                    try {
                        Timber.e("查看实名认证状态 " + authenticateType.status);
                        messageFragment.setIdentityStatus(authenticateType.status);
                    } catch (Exception e) {

                    }

                }
            }
        });
    }
}
