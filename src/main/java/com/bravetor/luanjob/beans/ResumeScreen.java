/*
 * The state of one resume filter. Only the chosen value can change; the other four strings are
 * fixed at construction.
 */
package com.bravetor.luanjob.beans;

/**
 * One resume filter of the grid popup: chosen value, label, request key, label of "any",
 * and the key of its category list.
 */
public class ResumeScreen {
    /**
     * The only mutable field: setValue replaces the chosen value, while title, param, defaultName
     * and alias keep their constructor values.
     */
    private String value;
    private String title;
    private String param;
    private String defaultName;
    private String alias;

    public ResumeScreen(String value, String title, String param, String defaultName, String alias) {
        this.value = value;
        this.title = title;
        this.param = param;
        this.defaultName = defaultName;
        this.alias = alias;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getParam() {
        return param;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getAlias() {
        return alias;
    }
}
