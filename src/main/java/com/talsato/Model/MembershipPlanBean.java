/*
 * Holds one membership plan as id, name and charge strings, set together by the constructor and
 * read or replaced through matching getters and setters.
 */
package com.talsato.Model;

public class MembershipPlanBean {

    String planid,planName,plancharge;

    /**
     * All three arguments are Strings in the order id, name, charge, so swapping two of them still
     * compiles.
     */
    public MembershipPlanBean(String planid, String planName, String plancharge) {
        this.planid = planid;
        this.planName = planName;
        this.plancharge = plancharge;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlancharge() {
        return plancharge;
    }

    public void setPlancharge(String plancharge) {
        this.plancharge = plancharge;
    }
}
