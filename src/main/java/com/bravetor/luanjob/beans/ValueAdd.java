/*
 * An immutable row model: two int values and a name, set only through the constructor, with no
 * setters.
 */
package com.bravetor.luanjob.beans;

/**
 * A payment-method row: icon, name and arrow.
 */
public class ValueAdd {
    private int iv_icon;
    private String tv_name;
    private int iv_xiala;

    public ValueAdd(int iv_icon, String tv_name, int iv_xiala) {
        this.iv_icon = iv_icon;
        this.tv_name = tv_name;
        this.iv_xiala = iv_xiala;
    }

    public int getIv_icon() {
        return iv_icon;
    }

    public String getTv_name() {
        return tv_name;
    }

    public int getIv_xiala() {
        return iv_xiala;
    }
}
