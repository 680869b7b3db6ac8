/*
 * Wraps one xUtils database, luanjob.db, which is opened the first time getInstance is called.
 * Reads log failures and fall back to null or an empty list, and writes log failures and return
 * false. As a result callers see no DbException except from getInstance, which wraps it in
 * IllegalStateException.
 */
package com.bravetor.luanjob.utils;

import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored login: one LUser (table User) and its cookies (table App_Cookies).
 */
public class DBHelper {
    private static DBHelper instance;
    private final DbManager db;

    private DBHelper() throws DbException {
        db = x.getDb(new DbManager.DaoConfig().setDbName("luanjob.db"));
    }

    /**
     * synchronized, so two threads calling it first cannot open two managers; every later call
     * returns the same instance.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DBHelper();
            } catch (DbException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The stored user, or null when nobody is logged in. */
    public LUser getLuser() {
        try {
            return db.findFirst(LUser.class);
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return null;
        }
    }

    /** The stored cookies, empty when there are none. */
    public List<TUser> getAppCookies() {
        try {
            List<TUser> list = db.findAll(TUser.class);
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Deletes every LUser row; true means the delete raised no error.
     */
    public boolean delUser() {
        try {
            db.delete(LUser.class);
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes every stored cookie row.
     */
    public boolean delCookies() {
        try {
            db.delete(TUser.class);
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }

    /**
     * Saves or updates each cookie in turn; stored cookies missing from the list are kept, and a
     * null list throws.
     */
    public boolean setLoginInfo(List<TUser> cookies) {
        try {
            for (TUser cookie : cookies) {
                db.saveOrUpdate(cookie);
            }
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }

    /** Replaces the stored user. */
    public boolean setUserInfo(LUser user) {
        try {
            // Deleting first leaves this user as the only row, so getLuser's findFirst returns it.
            db.delete(LUser.class);
            db.save(user);
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }

    /**
     * Changes only the utype column of the stored user; false when no user is stored or the update
     * fails.
     */
    public boolean updateUser(String utype) {
        LUser user = getLuser();
        if (user == null) {
            return false;
        }
        user.setUtype(utype);
        try {
            db.update(user, "utype");
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }
}
