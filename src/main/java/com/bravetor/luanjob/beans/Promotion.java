/*
 * A plain mutable holder of four strings for one promotion offer, each with a getter and a setter.
 */
package com.bravetor.luanjob.beans;

/**
 * A promotion offer of jobs_promotion; type is the increment type of the purchase page.
 */
public class Promotion {
    private String id;
    private String name;
    private String type;
    /**
     * The price is held as text and never parsed here, so any numeric handling happens where it is
     * used.
     */
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
