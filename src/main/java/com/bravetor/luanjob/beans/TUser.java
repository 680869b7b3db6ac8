/*
 * An xUtils database entity mapped to the App_Cookies table, with one Column per field.
 */
package com.bravetor.luanjob.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One stored login cookie: name and value (role), in the App_Cookies table.
 */
@Table(name = "App_Cookies")
public class TUser {
    /**
     * An int primary key that is not generated, so the caller picks it. The no-argument
     * constructor leaves it 0, so every instance saved without setId shares key 0.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "role")
    private String role;

    /**
     * Needed so xUtils can create instances when it reads rows back.
     */
    public TUser() {
    }

    public TUser(int id, String name, String role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
