/*
 * Gson target for one leg of a route, holding its distance and duration objects; either is null
 * when the JSON omits it.
 */
package com.talsato.MapsDistanceCalculateLibrary.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Leg {

    @SerializedName("distance")
    @Expose
    private Distance distance;

    @SerializedName("duration")
    @Expose
    private Duration duration;

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }
}
