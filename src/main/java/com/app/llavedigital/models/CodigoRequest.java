/*
 * Holds the three values of a code request, namely the entered code, an integer option and the
 * user id. All three are set in the constructor and can be changed through the setters, and none
 * of them is checked, so nulls and any option number are kept as given.
 */
package com.app.llavedigital.models;

public class CodigoRequest {
    private String codent;
    private int opcion;
    private String user_id;

    public CodigoRequest(String codent, int opcion, String user_id) {
        this.codent = codent;
        this.opcion = opcion;
        this.user_id = user_id;
    }

    public String getCodent() {
        return codent;
    }

    public void setCodent(String codent) {
        this.codent = codent;
    }

    public int getOpcion() {
        return opcion;
    }

    public void setOpcion(int opcion) {
        this.opcion = opcion;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }
}
