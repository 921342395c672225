/*
 * Gson target for the top level of a directions response, keeping only its list of routes, which
 * stays empty when the JSON has none.
 */
package com.talsato.MapsDistanceCalculateLibrary.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A directions answer: its routes.
 */
public class Example {

    @SerializedName("routes")
    @Expose
    private List<Route> routes = new ArrayList<>();

    public List<Route> getRoutes() {
        return routes;
    }
}
