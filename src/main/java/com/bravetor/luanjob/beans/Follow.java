/*
 * A plain mutable holder of four strings, each with a getter and a setter, and no logic.
 */
package com.bravetor.luanjob.beans;

/**
 * A company that viewed my resume (attention_me); id is the record id.
 */
public class Follow {
    private String id;
    private String company_id;
    private String companyname;
    /**
     * Kept as the raw text received; nothing here parses or formats it, so any conversion happens
     * where it is shown.
     */
    private String addtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
