/*
 * Gson model for JSON replies from the Arduino, with each field filled from its serialized key and
 * left null, or 0 for status, when the key is absent. The helper methods classify a reply from
 * status, error, token and mensaje, and getDescriptiveMessage combines those checks into one
 * display string. toString prints every field but hides the token value.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

/**
 * Modelo para las respuestas del arduino
 */
public class ArduinoResponse {
    @SerializedName("codigo")
    private String codigo;

    @SerializedName("status")
    private int status;

    @SerializedName("mensaje")
    private String mensaje;

    @SerializedName("token")
    private String token;

    @SerializedName("error")
    private String error;

    @SerializedName("codigo_recibido")
    private String codigoRecibido;

    // Campos adicionales de estatus (pueden ser null en otras respuestas)
    @SerializedName("duracion")
    private Integer duracion;

    @SerializedName("unidad")
    private String unidad;



    @SerializedName("total_datos")
    private Integer totalDatos;

    // Constructors
    public ArduinoResponse() {}

    // Getters and setters
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCodigoRecibido() {
        return codigoRecibido;
    }

    public void setCodigoRecibido(String codigoRecibido) {
        this.codigoRecibido = codigoRecibido;
    }

    public Integer getDuracion() {
        return duracion;
    }

    public void setDuracion(Integer duracion) {
        this.duracion = duracion;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public Integer getTotalDatos() {
        return totalDatos;
    }

    public void setTotalDatos(Integer totalDatos) {
        this.totalDatos = totalDatos;
    }

    // Métodos helper para facilitar el manejo

    /**
     * Verifica si la respuesta contiene un error
     */
    public boolean hasError() {
        return error != null && !error.isEmpty();
    }

    /**
     * Verifica si la respuesta contiene un token
     */
    public boolean hasToken() {
        return token != null && !token.isEmpty();
    }

    /**
     * Verifica si la respuesta indica éxito
     */
    public boolean isSuccess() {
        // Only status 1 counts as success; any other value, including 2 or -1, does not.
        return status == 1;
    }

    /**
     * Verifica si la respuesta indica error
     */
    public boolean isError() {
        // Status 0 or a non-empty error both count as an error. A reply with status 1 and an error
        // text is therefore both a success and an error. A reply with status 2 and no error is
        // neither.
        return status == 0 || hasError();
    }

    /**
     * Verifica si la respuesta es una actualización de estatus
     */
    public boolean isEstatusMode() {
        // Matches the words anywhere in mensaje, ignoring case, so "Modo ESTATUS activo" counts as
        // a status reply.
        return mensaje != null && (mensaje.toLowerCase().contains("estatus") ||
                mensaje.toLowerCase().contains("status"));
    }

    /**
     * Verifica si la respuesta indica fin de estatus
     */
    public boolean isEstatusFinished() {
        // Requires the token to be null; an empty token string does not count as missing here,
        // unlike in hasToken.
        return token == null && mensaje != null && mensaje.toLowerCase().contains("finalizado");
    }

    /**
     * Obtiene un mensaje descriptivo según el tipo de respuesta
     */
    public String getDescriptiveMessage() {
        // The checks run in a fixed order: error first, then status with duration and unit, then
        // finished with a total, then the plain message.
        if (hasError()) {
            return "Error: " + error;
        }

        // For example, mensaje "estatus", duracion 30 and unidad "s" give "estatus (30 s)". A
        // finished message that also contains "estatus" takes this branch whenever duracion and
        // unidad are set.
        if (isEstatusMode() && duracion != null && unidad != null) {
            return mensaje + " (" + duracion + " " + unidad + ")";
        }



        if (isEstatusFinished() && totalDatos != null) {
            return mensaje + " - Total datos: " + totalDatos;
        }

        // Falls back to "Sin mensaje" when mensaje is null. An empty mensaje is returned as is.
        return mensaje != null ? mensaje : "Sin mensaje";
    }

    @Override
    public String toString() {
        // The token is replaced by a placeholder whenever it is non-null, even when it is empty,
        // so its value never appears in log output.
        return "ArduinoResponse{" +
                "codigo='" + codigo + '\'' +
                ", status=" + status +
                ", mensaje='" + mensaje + '\'' +
                ", token='" + (token != null ? "[TOKEN_PRESENTE]" : "null") + '\'' +
                ", error='" + error + '\'' +
                ", codigoRecibido='" + codigoRecibido + '\'' +
                ", duracion=" + duracion +
                ", unidad='" + unidad + '\'' +
                ", totalDatos=" + totalDatos +
                '}';
    }
}
