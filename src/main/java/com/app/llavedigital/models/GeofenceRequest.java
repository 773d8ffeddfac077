/*
 * Request body for the geocercas POST, with every field set once by the constructor. Latitude,
 * longitude and radius are primitives, so they always serialise, as 0.0 when the caller passes
 * zero.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the server for the user's geofences within radius metres of a point.
 */
public class GeofenceRequest {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("radius")
    private double radius;

    public GeofenceRequest(String userId, double latitude, double longitude, double radius) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
}
