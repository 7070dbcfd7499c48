/*
 * Nests five instances of its own type, one per named use such as addLike or unlockIndex; each
 * instance carries unit_price, discount_price and no, reached through getters and setters.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class YydUsePlansEntity extends CommonEntity<YydUsePlansEntity> {
    /**
     * These nested fields stay null until assigned, and the outer object's own price fields are
     * separate from theirs.
     */
    public YydUsePlansEntity addLike;
    public YydUsePlansEntity loveLetter;
    public YydUsePlansEntity dynamic;
    public YydUsePlansEntity unlockBrowser;
    public YydUsePlansEntity unlockIndex;

    private int unit_price;

    private int discount_price;

    private int no;

    public int getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(int unit_price) {
        this.unit_price = unit_price;
    }

    public int getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(int discount_price) {
        this.discount_price = discount_price;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }
}
