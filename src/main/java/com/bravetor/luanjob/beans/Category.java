/*
 * A mutable holder of id, name and code, with no logic. DropDownMenu's default property names
 * "name" and "code" resolve to getName and getCode on this class.
 */
package com.bravetor.luanjob.beans;

/**
 * A category item of getCategory (id, name, code), also used as a label/value row.
 */
public class Category {
    private String id;
    private String name;
    private String code;

    public Category() {
    }

    /**
     * Leaves code null; DropDownMenu's reflective read turns that null into an empty search value.
     */
    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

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

    /** The filter value. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
