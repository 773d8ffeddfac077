/*
 * Gson-filled reply to login. isSuccess accepts only status 1, so a missing status (0 by default)
 * or any other code counts as failure, and user and token may then be null.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("user")
    private User user;

    @SerializedName("token")
    private String token;

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuccess() {
        return status == 1;
    }
}
