/*
 * A plain mutable holder of seven strings describing one company, each with a getter and a setter.
 * Nothing is parsed or checked, so every field may be null until set.
 */
package com.bravetor.luanjob.beans;

/**
 * A followed company (focus_company); id is the company id.
 */
public class ConcernPosition {
    /**
     * The id is a string; compare it with equals. No equals override exists, so list removal
     * matches only the same instance.
     */
    private String id;
    /**
     * Held as text only; nothing here loads or checks it.
     */
    private String logo;
    private String companyname;
    private String address;
    private String scale_cn;
    private String nature_cn;
    private String district_cn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScale_cn() {
        return scale_cn;
    }

    public void setScale_cn(String scale_cn) {
        this.scale_cn = scale_cn;
    }

    public String getNature_cn() {
        return nature_cn;
    }

    public void setNature_cn(String nature_cn) {
        this.nature_cn = nature_cn;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
    }
}
