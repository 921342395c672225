/*
 * Holds one fare rate as three strings (base fare, per-minute charge and per-kilometre charge),
 * set by the constructor and returned by the getters exactly as stored.
 */
package com.talsato.Model;

public class BaseFarePriceBean {
    /**
     * The values stay text, so turning them into numbers, and handling null or empty ones, is left
     * to the caller.
     */
    String basefare,permincharge,perkmcharge;

    public BaseFarePriceBean(String basefare, String permincharge, String perkmcharge) {
        this.basefare = basefare;
        this.permincharge = permincharge;
        this.perkmcharge = perkmcharge;
    }

    public String getBasefare() {
        return basefare;
    }

    public void setBasefare(String basefare) {
        this.basefare = basefare;
    }

    public String getPermincharge() {
        return permincharge;
    }

    public void setPermincharge(String permincharge) {
        this.permincharge = permincharge;
    }

    public String getPerkmcharge() {
        return perkmcharge;
    }

    public void setPerkmcharge(String perkmcharge) {
        this.perkmcharge = perkmcharge;
    }

}
