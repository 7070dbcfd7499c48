/*
 * Event object that tags a payment result with one of the TYPE_ codes declared in this class.
 */
package com.obnelix.event;

public class PaySucEvent {

    public static final int TYPE_VIP = 1;//vip
    public static final int TYPE_SUPER_EXPOSURE_EVENT = 2;// 超级曝光
    public static final int TYPE_SOFT_TEXT_PROMOTION_EVENT = 3;// 软文推广
    public static final int TYPE_USER = 4;
    public static final int TYPE_YYD = 5;
    public static final int TYPE_GROUPBUREAU = 6;

    /**
     * Stays 0 when the no-argument constructor is used, and 0 matches none of the TYPE_ codes.
     */
    private int type;

    public PaySucEvent() {
    }

    public PaySucEvent(int paySucType) {
        type = paySucType;
    }

    public int getType() {
        return type;
    }

}
