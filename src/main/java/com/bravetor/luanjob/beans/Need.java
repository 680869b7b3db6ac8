/*
 * An immutable id and name pair set in the constructor; id is an int, so callers can switch on it
 * without parsing.
 */
package com.bravetor.luanjob.beans;

/**
 * One entry of the job "more" popup: 1 close, 2 delete, 3 restore (0 is the title).
 */
public class Need {
    private int id;
    private String name;

    public Need(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
