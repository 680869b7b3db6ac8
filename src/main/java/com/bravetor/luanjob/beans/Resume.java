/*
 * A plain mutable holder of twelve strings for one resume, each with a getter and a setter, and no
 * logic or validation. Every field stays null until set.
 */
package com.bravetor.luanjob.beans;

/**
 * A resume of the resume list; sex 1 man, 2 woman.
 */
public class Resume {
    private String id;
    private String uid;
    /**
     * The trailing underscore is part of the field and accessor names. A getter lookup built like
     * DropDownMenu's ("get" plus the capitalised name) therefore needs the property name
     * "fullname_" to reach getFullname_.
     */
    private String fullname_;
    private String district_cn;
    private String experience_cn;
    private String education_cn;
    private String intention_jobs;
    private String wage_cn;
    /**
     * A string, not an int. Compare it as "1".equals(getSex()); null or any value other than 1 and
     * 2 matches neither case.
     */
    private String sex;
    private String stick;
    private String photosrc;
    /**
     * Held as plain text; nothing here splits or parses it.
     */
    private String strong_tag;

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

    public String getFullname_() {
        return fullname_;
    }

    public void setFullname_(String fullname_) {
        this.fullname_ = fullname_;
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

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getPhotosrc() {
        return photosrc;
    }

    public void setPhotosrc(String photosrc) {
        this.photosrc = photosrc;
    }

    public String getStrong_tag() {
        return strong_tag;
    }

    public void setStrong_tag(String strong_tag) {
        this.strong_tag = strong_tag;
    }
}
