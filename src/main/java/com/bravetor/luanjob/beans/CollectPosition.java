/*
 * A plain mutable holder of nine string fields with a getter and a setter each, and no logic or
 * validation.
 */
package com.bravetor.luanjob.beans;

/**
 * A favourite job (jobs_favorites); did is the favourite record id.
 */
public class CollectPosition {
    /**
     * All ids are strings, so compare them with equals, not ==.
     */
    private String did;
    private String jobs_id;
    private String jobs_name;
    private String district_cn;
    private String experience_cn;
    private String education_cn;
    private String companyname;
    private String wage_cn;
    /**
     * There is no equals or hashCode override, so two instances with the same did are separate
     * elements. TqAdapter.remove, for example, finds only the very instance held in its list.
     */
    private String company_uid;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getJobs_id() {
        return jobs_id;
    }

    public void setJobs_id(String jobs_id) {
        this.jobs_id = jobs_id;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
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

    public String getCompany_uid() {
        return company_uid;
    }

    public void setCompany_uid(String company_uid) {
        this.company_uid = company_uid;
    }
}
