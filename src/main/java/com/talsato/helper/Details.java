/*
 * Seven text values are set once through the constructor and read back through getters. The class
 * has no setters, so a row keeps its constructor values unless same-package code writes the
 * package-private fields directly.
 */
package com.talsato.helper;

/**
 * One ride history row, all values as text.
 */
public class Details {

    /**
     * Package-private, so classes in com.talsato.helper can read and write them without the
     * getters.
     */
    String total_amount, total_distance, source_address, destination_address, date, rating, username;

    public Details(String total_amount, String total_distance, String source_address, String destination_address,
                   String date, String rating, String username) {
        this.total_amount = total_amount;
        this.total_distance = total_distance;
        this.source_address = source_address;
        this.destination_address = destination_address;
        this.date = date;
        this.rating = rating;
        this.username = username;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public String getSource_address() {
        return source_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }

    public String getUsername() {
        return username;
    }
}
