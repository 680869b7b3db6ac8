/*
 * A plain mutable holder of three strings; days and price are text, so any arithmetic on them
 * needs parsing first.
 */
package com.bravetor.luanjob.beans;

/**
 * A resume-top plan of resume_stick.
 */
public class ResumeTop {
    private String id;
    private String days;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
