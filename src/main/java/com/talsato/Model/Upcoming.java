/*
 * Carries one upcoming booking as nine string fields with matching getters and setters; with no
 * constructor taking values, callers create it empty and fill it through setters, and any field
 * left unset stays null.
 */
package com.talsato.Model;

import java.util.ArrayList;

public class Upcoming {

    /**
     * Every field is a String, so dates, ids and status arrive unparsed, and any sorting or
     * comparison on them is textual unless a caller converts them first.
     */
    private String up_bookingId,up_fromAddress,up_toAddress,up_driverimg,up_contact,up_date,up_status,up_driverid,up_brand;

    public String getUp_brand() {
        return up_brand;
    }

    public void setUp_brand(String up_brand) {
        this.up_brand = up_brand;
    }

    /**
     * Each instance starts with its own empty list of Upcoming, kept apart from the fields above.
     */
    private ArrayList<Upcoming> customPojo = new ArrayList<Upcoming>();

    public String getUp_date() {
        return up_date;
    }

    public void setUp_date(String up_date) {
        this.up_date = up_date;
    }

    public String getUp_status() {
        return up_status;
    }

    public void setUp_status(String up_status) {
        this.up_status = up_status;
    }

    public String getUp_bookingId() {
        return up_bookingId;
    }

    public void setUp_bookingId(String up_bookingId) {
        this.up_bookingId = up_bookingId;
    }

    public String getUp_fromAddress() {
        return up_fromAddress;
    }

    public void setUp_fromAddress(String up_fromAddress) {
        this.up_fromAddress = up_fromAddress;
    }

    public String getUp_toAddress() {
        return up_toAddress;
    }

    public void setUp_toAddress(String up_toAddress) {
        this.up_toAddress = up_toAddress;
    }

    public String getUp_driverimg() {
        return up_driverimg;
    }

    public void setUp_driverimg(String up_driverimg) {
        this.up_driverimg = up_driverimg;
    }

    public String getUp_contact() {
        return up_contact;
    }

    public void setUp_contact(String up_contact) {
        this.up_contact = up_contact;
    }

    public String getUp_driverid() {
        return up_driverid;
    }

    public void setUp_driverid(String up_driverid) {
        this.up_driverid = up_driverid;
    }
}
