/*
 * A plain mutable holder of nine strings for one job row, with a getter and a setter each and no
 * logic.
 */
package com.bravetor.luanjob.beans;

/**
 * One of the company's own jobs (company jobs_list); addtime in Unix seconds.
 */
public class MgList {
    private String id;
    private String jobs_name;
    private String wage_cn;
    private String district_cn;
    private String experience_cn;
    private String education_cn;
    /**
     * The counts are held as text. Arithmetic needs parsing first, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String applys;
    private String views;
    /**
     * Seconds, not milliseconds: multiply by 1000 before using millisecond APIs such as
     * java.util.Date. Parse to long first, because 1500000000 * 1000 overflows an int, while
     * 1500000000L * 1000 gives 1500000000000.
     */
    private String addtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
    }

    public String getExperience_cn() {
        return experience_cn;
    }

    public void setExperience_cn(String experience_cn) {
        this.experience_cn = experience_cn;
    }

    public String getEducation_cn() {
        return education_cn;
    }

    public void setEducation_cn(String education_cn) {
        this.education_cn = education_cn;
    }

    public String getApplys() {
        return applys;
    }

    public void setApplys(String applys) {
        this.applys = applys;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
