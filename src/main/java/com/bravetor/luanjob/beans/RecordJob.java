/*
 * A plain mutable holder of five strings for one booth booking, each with a getter and a setter.
 */
package com.bravetor.luanjob.beans;

/**
 * A booth booking (jobfair_enact); eaddtime in Unix seconds, audit 1 booked, 2 pending.
 */
public class RecordJob {
    private String jobfair_id;
    private String jobfair_title;
    private String position;
    /**
     * Seconds: multiply by 1000, as a long, before passing to millisecond date APIs.
     */
    private String eaddtime;
    /**
     * A string, so compare it as "1".equals(getAudit()). That form also treats null as neither
     * state.
     */
    private String audit;

    public String getJobfair_id() {
        return jobfair_id;
    }

    public void setJobfair_id(String jobfair_id) {
        this.jobfair_id = jobfair_id;
    }

    public String getJobfair_title() {
        return jobfair_title;
    }

    public void setJobfair_title(String jobfair_title) {
        this.jobfair_title = jobfair_title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEaddtime() {
        return eaddtime;
    }

    public void setEaddtime(String eaddtime) {
        this.eaddtime = eaddtime;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }
}
