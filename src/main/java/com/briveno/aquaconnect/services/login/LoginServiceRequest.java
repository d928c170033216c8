package com.briveno.aquaconnect.services.login;

/**
 * Holds the two values LoginService copies into the request JSON under userName and password.
 */
public class LoginServiceRequest {
    private String userID;
    private String password;

    public String getUserID() {
        return userID;
    }

    public String getPassword() {
        return password;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
