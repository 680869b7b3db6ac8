/*
 * An xUtils database entity: the Table annotation maps the class to the User table, and each
 * Column annotation maps a field to a column of the same name.
 */
package com.bravetor.luanjob.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in member (data.info of login/switch_utype), stored in the User table.
 * utype "1" is a company member, "2" a personal member.
 */
@Table(name = "User")
public class LUser {
    /**
     * The primary key is not generated (autoGen false), so uid must be set before the object is
     * saved.
     */
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "username")
    private String username;
    @Column(name = "mobile")
    private String mobile;
    @Column(name = "utype")
    private String utype;

    /**
     * A public no-argument constructor, so xUtils can create instances when it reads rows back.
     */
    public LUser() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }
}
