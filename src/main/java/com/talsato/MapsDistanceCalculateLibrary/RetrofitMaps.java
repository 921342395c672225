/*
 * Declares the single directions request; Retrofit sends it as a GET relative to the client's base
 * URL and parses the JSON reply into Example.
 */
package com.talsato.MapsDistanceCalculateLibrary;

import com.talsato.MapsDistanceCalculateLibrary.POJO.Example;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RetrofitMaps {

    @GET("api/directions/json?key=YOUR_GOOGLE_MAPS_API_KEY")
    Call<Example> getDistanceDuration(@Query("units") String units, @Query("origin") String origin, @Query("destination") String destination, @Query("mode") String mode);
}
