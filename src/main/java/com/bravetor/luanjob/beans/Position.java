/*
 * A plain mutable holder of eleven strings for one job, each with a getter and a setter, and no
 * logic or validation.
 */
package com.bravetor.luanjob.beans;

/**
 * A job of the public job list; audit, emergency and stick are "0"/"1".
 */
public class Position {
    private String id;
    /**
     * Two separate identifiers are kept, id and uid; both are strings, so compare them with
     * equals. No equals override exists, so list removal matches only the same instance.
     */
    private String uid;
    private String jobs_name;
    private String companyname;
    private String wage_cn;
    private String district_cn;
    private String experience_cn;
    private String education_cn;
    /**
     * The flags are strings, not booleans. Test them as "1".equals(getAudit()): this also treats
     * null as unset, where getAudit().equals("1") would throw NullPointerException.
     */
    private String audit;
    private String emergency;
    private String stick;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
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

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }
}
