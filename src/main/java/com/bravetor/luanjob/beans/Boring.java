/*
 * An immutable pair of strings, set once in the constructor and read through getters; there are no
 * setters.
 */
package com.bravetor.luanjob.beans;

/**
 * One label/value row of a detail list.
 */
public class Boring {
    private String log_value;
    private String log_addtime;

    public Boring(String log_value, String log_addtime) {
        this.log_value = log_value;
        this.log_addtime = log_addtime;
    }

    public String getLog_value() {
        return log_value;
    }

    public String getLog_addtime() {
        return log_addtime;
    }
}
