/*
 * Gson fills these fields by reflection from the generar_codigo reply, so each getter returns 0 or
 * null for anything the JSON leaves out.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

public class CodigoResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("codigo")
    private String codigo;

    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMessage() {
        return message;
    }
}
