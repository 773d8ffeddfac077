/*
 * One class serves two directions: the two-argument constructor builds the body of the login POST,
 * and Gson fills the full record when it parses the user inside LoginResponse.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

/**
 * Usuario (opener). The JSON names are the columns of the openers table.
 */
public class User {
    @SerializedName("id")
    private String id;

    @SerializedName("id_administrador")
    private String idAdministrador;

    @SerializedName("nombres")
    private String nombres;

    @SerializedName("apellidos")
    private String apellidos;

    @SerializedName("mail")
    private String mail;

    @SerializedName("pass")
    private String pass;

    @SerializedName("temp")
    private String temp;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Only mail and pass are set, so Gson leaves the null id, names and timestamps out of the
     * login JSON.
     */
    public User(String mail, String pass) {
        this.mail = mail;
        this.pass = pass;
    }

    public String getId() { return id; }

    public String getIdAdministrador() { return idAdministrador; }

    public String getNombres() { return nombres; }

    public String getApellidos() { return apellidos; }

    public String getMail() { return mail; }

    public String getPass() { return pass; }

    public String getTemp() { return temp; }

    public String getCreatedAt() { return createdAt; }

    public String getUpdatedAt() { return updatedAt; }

    /**
     * Built the same way as SessionManager builds the full name.
     */
    public String getFullName() {
        // Plain concatenation turns a null part into the text null, so with apellidos unset the
        // result ends in " null".
        return nombres + " " + apellidos;
    }
}
