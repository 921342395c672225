/*
 * Gson target for one route, keeping only its list of legs, which stays empty when the JSON has
 * none.
 */
package com.talsato.MapsDistanceCalculateLibrary.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Route {

    @SerializedName("legs")
    @Expose
    private List<Leg> legs = new ArrayList<>();

    public List<Leg> getLegs() {
        return legs;
    }
}
