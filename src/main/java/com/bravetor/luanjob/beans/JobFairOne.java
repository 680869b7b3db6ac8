/*
 * An immutable job fair record, fully set by the six-argument constructor and read through getters
 * only; there are no setters.
 */
package com.bravetor.luanjob.beans;

/**
 * One job fair of jobfair_list.
 */
public class JobFairOne {
    private String id;
    private String title;
    private String address;
    private String holddate_start;
    private String holddate_end;
    /**
     * The only int field. MuyiJobFairAdapter shows the bookable text only when it equals 1, and
     * the ended text for every other value.
     */
    private int predetermined_ok;

    public JobFairOne(String id, String title, String address, String holddate_start, String holddate_end, int predetermined_ok) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.holddate_start = holddate_start;
        this.holddate_end = holddate_end;
        this.predetermined_ok = predetermined_ok;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getHolddate_start() {
        return holddate_start;
    }

    public String getHolddate_end() {
        return holddate_end;
    }

    public int getPredetermined_ok() {
        return predetermined_ok;
    }
}
