/*
 * Boxed Integer and Boolean, not int and boolean, let solicitud and gps be absent from the JSON,
 * since a primitive always serialises as 0 or false. No constructor or setters are declared.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

/**
 * Modelo para las solicitudes al arduino: the fields of the lock's requests. Gson leaves out the
 * ones that are null.
 */
public class ArduinoRequest {
    @SerializedName("solicitud")
    private Integer solicitud;

    @SerializedName("codigo")
    private String codigo;

    @SerializedName("token")
    private String token;

    @SerializedName("orden")
    private String orden;

    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private String version;

    @SerializedName("gps")
    private Boolean gps;
}
