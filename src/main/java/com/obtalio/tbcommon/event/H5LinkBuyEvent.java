package com.obtalio.tbcommon.event;

/**
 * Posted by the H5 page bridge of WebH5Fragment when a page asks to buy something; type, price
 * and info go to the pay screen unchanged.
 */
public class H5LinkBuyEvent {
    public int type;
    public String price;
    public String info;

    public H5LinkBuyEvent(int type, String price, String info) {
        this.type = type;
        this.price = price;
        this.info = info;
    }
}
