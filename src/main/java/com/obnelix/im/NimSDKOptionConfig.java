/*
 * Builds the SDKOptions used to start the NIM SDK. getSDKOptions fills a fresh options object
 * field by field and calls helpers for the status bar notification config, the storage root, the
 * server address and app key, and the mix push settings. Building the notification config also
 * stores that same object in DemoCache, so each getSDKOptions call replaces the cached config.
 * Notification text is left to the SDK's built-in wording except revoke tips, which go through the
 * shared static messageNotifierCustomization instance.
 */
package com.obnelix.im;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.obnelix.R;
import com.obnelix.ui.main.MainActivity;
import com.netease.nim.uikit.api.wrapper.MessageRevokeTip;
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
import com.netease.nimlib.sdk.NotificationFoldStyle;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.ServerAddresses;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.IOException;

/**
 * SDK Options配置管理。
 */
public class NimSDKOptionConfig {

    /**
     * 自定义文件后缀
     */
    public static final String TEST_NOS_SCENE_KEY = "test_nos_scene_key";

    // 配置
    public static SDKOptions getSDKOptions(Context context) {
        // A new options object is built on every call; only the notification config is also kept
        // elsewhere, in DemoCache.
        SDKOptions options = new SDKOptions();

        // Runs before every other field is set, and caches the notification config in DemoCache
        // while it builds it.
        initStatusBarNotificationConfig(options);

        // 配置 APP 保存图片/语音/文件/log等数据的目录
        String sdkPath = getAppCacheDir(context) + "/nim";
        // For example, if getAppCacheDir returns /storage/x/cache, the SDK storage root becomes
        // /storage/x/cache/nim.
        options.sdkStorageRootPath = sdkPath;

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 配置附件缩略图的尺寸大小，
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge();

        // 用户信息提供者
        options.userInfoProvider = new NimUserInfoProvider(DemoCache.getContext());

        // 定制通知栏提醒文案
        options.messageNotifierCustomization = messageNotifierCustomization;

        // 是否显示收到通知消息标记已读回执子消息
        options.sessionReadAck = true;

        // 设置动图缩略图显示
        options.animatedImageThumbnailEnabled = true;

        // 是否异步初始化SDK
        options.asyncInitSDK = true;

        // 是否开启简洁模式(省流量模式)
        options.reducedIM = false;

        //是否强制检测AndroidManifest配置的组件是否存在
        options.checkManifestConfig = false;

        // 是否启用消息已读功能
        options.enableTeamMsgAck = true;

        // 消息撤回以后是否不增加未读计数
        options.shouldConsiderRevokedMessageUnreadCount = true;

        // 配置服务器地址
        configServerAddress(options, context);

        // 配置mixpush的接入参数
        options.mixPushConfig = buildMixPushConfig();

        // 登录时自定义字段
        options.loginCustomTag = "登录自定义字段";

        // 关闭文件log
        options.useXLog = false;

        // 通知栏是否显示置顶会话
        options.notifyStickTopSession = true;

        return options;
    }

    // 配置每个自定义的NOS存储场景
    private static NosTokenSceneConfig createNosTokenScene() {
        // The expiry numbers are passed to the SDK unchanged, and the custom scene is registered
        // under TEST_NOS_SCENE_KEY with the value 4.
        NosTokenSceneConfig sceneConfig = new NosTokenSceneConfig();
        // 重新设置默认IM场景中NOS地址有效时间
        sceneConfig.updateDefaultIMSceneExpireTime(1);
        // 重新设置默认资料场景中NOS地址有效时间
        sceneConfig.updateDefaultProfileSceneExpireTime(2);
        sceneConfig.appendCustomScene(TEST_NOS_SCENE_KEY, 4);
        return sceneConfig;
    }

    /**
     * Prefers the canonical path of the external cache dir. If that dir is null, resolving it
     * throws IOException, or the path is empty, it falls back to the external storage root plus
     * "/" and the package name taken from DemoCache's context.
     */
    public static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            // SD卡应用扩展存储区(APP卸载后，该目录下被清除，用户也可以在设置界面中手动清除)，请根据APP对数据缓存的重要性及生命周期来决定是否采用此缓存目录.
            // 该存储区在API 19以上不需要写权限，即可配置 <uses-permission
            // android:name="android.permission.WRITE_EXTERNAL_STORAGE"
            // android:maxSdkVersion="18" />
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            // The exception is only printed; storageRootPath stays null, so the fallback path
            // below is used.
            e.printStackTrace();
        }

        // Example: with no external cache dir, the result is the external storage root followed by
        // "/" and the package name, and getSDKOptions then appends "/nim".
        return  TextUtils.isEmpty(storageRootPath) ? Environment.getExternalStorageDirectory() + "/" + DemoCache.getContext().getPackageName() : storageRootPath;
    }

    private static void configServerAddress(final SDKOptions options, Context context) {
        // Server addresses from DemoPrivatizationConfig replace serverConfig only when non-null;
        // otherwise the field keeps its current value.
        ServerAddresses server = DemoPrivatizationConfig.getServerAddresses(context);
        if (server != null) {
            options.serverConfig = server;
        }

        String appKey = DemoPrivatizationConfig.getAppKey(context);
        // A null or empty app key leaves the appKey already on the options untouched.
        if (!TextUtils.isEmpty(appKey)) {
            options.appKey = appKey;
        }
    }

    private static void initStatusBarNotificationConfig(final SDKOptions options) {
        options.statusBarNotificationConfig = loadStatusBarNotificationConfig();
    }

    private static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // 点击通知需要跳转到的界面
        config.notificationEntrance = MainActivity.class;
        // The small icon is the app's launcher mipmap.
        config.notificationSmallIconId = R.mipmap.ic_launcher;

        // 设置响铃/震动 的开关.
        config.ring = true;
        config.vibrate = false;
        // 收到多条通知时是否按照默认方式折叠显示
        config.notificationFolded = true;
        // 通知合并样式
        config.notificationFoldStyle = NotificationFoldStyle.EXPAND;
        // 免打扰模式下是否允许收到通知
        config.downTimeEnableNotification = true;

        // 呼吸灯颜色
        config.ledARGB = Color.GREEN;
        // 呼吸灯亮起时长（ms）
        config.ledOnMs = 1000;
        // 呼吸灯熄灭时长（ms）
        config.ledOffMs = 1500;

        config.showBadge=true;

        // The object cached here is the same one returned and set on the options, so any later
        // change made through DemoCache's reference also shows on the options.
        DemoCache.setNotificationConfig(config);
        return config;
    }

    /**
     * 配置MixPush推送：小米、华为、魅族、vivo和oppo
     * @return
     */
    private static MixPushConfig buildMixPushConfig() {
        // Each vendor block fills the app id, key and certificate name fields of MixPushConfig for
        // that push channel; the vivo block sets only a certificate name.
        MixPushConfig config = new MixPushConfig();
        // 小米推送
        config.xmAppId = "YOUR_XM_APP_ID";
        config.xmAppKey = "YOUR_XM_APP_KEY";
        config.xmCertificateName = "YoYo_MI_PUSH";
        // 华为推送
        config.hwAppId = "YOUR_HW_APP_ID";
        config.hwCertificateName = "YoYo_HW_PUSH";
        // 魅族推送
        config.mzAppId = "YOUR_MZ_APP_ID";
        config.mzAppKey = "YOUR_MZ_APP_KEY";
        config.mzCertificateName = "YoYo_MZ_PUSH";
        // VIVO推送
        config.vivoCertificateName = "YoYo_VIVO_PUSH";
        // OPPO推送
        config.oppoAppId = "";
        config.oppoAppKey = "YOUR_OPPO_APP_KEY";
        config.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        config.oppoCertificateName = "YoYo_OPPO_PUSH";
        return config;
    }

    // 如果返回值为null，则全部使用默认参数。
    public static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            // Revoke tips are built by the UIKit MessageRevokeTip helper from the revoked message
            // and the revoking account.
            return MessageRevokeTip.getRevokeTipContent(item, revokeAccount);
        }
    };
}
