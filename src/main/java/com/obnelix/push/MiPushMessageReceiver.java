/*
 * A broadcast receiver for Xiaomi push whose callbacks all have empty bodies: command results,
 * registration, pass-through messages, notification arrival and clicks, and permission requests.
 * Because onReceive is final and empty, a broadcast delivered to this receiver causes no action,
 * and nothing in this class calls the other callbacks.
 */
package com.obnelix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 小米推送接收者
 */
public class MiPushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

    }

    /**
     * 用来接收客户端向服务器发送命令后的响应结果
     */
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }


    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

    }

    /**
     * 用来接收服务器推送的透传消息
     * 也就是说推送信息发到了手机上，在系统左上角不显示，也不响铃，也不震动。需要自行处理。
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

    }

    /**
     * 用来接收服务器向客户端推送的通知消息
     */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    /**
     * 用户点击通知消息时回调
     */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

    }

    public void onRequirePermissions(Context context, String[] permissions) {

    }
}
