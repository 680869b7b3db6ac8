/*
 * An immutable event with one flag, set when it is built and read through getPayType.
 */
package com.bravetor.luanjob.listener;

/**
 * Posted on EventBus when WeChat hands back a payment result; true means paid.
 */
public class WxPayEvent {
    private boolean payType;

    public WxPayEvent(boolean payType) {
        this.payType = payType;
    }

    public boolean getPayType() {
        return payType;
    }
}
