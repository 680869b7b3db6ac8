/*
 * A plain mutable holder of five strings, each with a getter and a setter. Nothing is validated,
 * so any field stays null until it is set.
 */
package com.bravetor.luanjob.beans;

/**
 * A job the user looked at (attention_jobs); id is the record id, jobsid the job.
 */
public class BrowsePosition {
    private String id;
    /**
     * Both ids are strings, so compare them with equals, not ==. No equals override exists, so two
     * instances with the same ids still differ as list elements.
     */
    private String jobsid;
    private String jobs_name;
    private String companyname;
    private String wage_cn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobsid() {
        return jobsid;
    }

    public void setJobsid(String jobsid) {
        this.jobsid = jobsid;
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
}
