package com.briveno.aquaconnect.services.logout;

/**
 * Holds the two values LogoutService copies into the request JSON under token and accountID.
 */
public class LogoutServiceRequest {
    private String token;
    private String accountID;

    public String getToken() {
        return token;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }
}
