package com.obnelix.im;

/**
 * 自定义消息类型定义。
 */
public interface CustomAttachmentType {

    int Guess = 1;            // 猜拳

    int SnapChat = 2;     // 阅后即焚

    int Sticker = 3;          // 贴图

    int RTS = 4;      // 白板

    int RedPacket = 5;        // 红包

    int OpenedRedPacket = 6;  // 已经领取的红包

    /**
     * The parser maps only CANCELLIKE and DAZHAOHU; other values decode as default attachments.
     */
    int CANCELLIKE = 7;

    int DAZHAOHU = 8;

    int GREET = 9;

    /**
     * 转发合并消息
     */
    int MultiRetweet = 15;
}
