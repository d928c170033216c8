package com.briveno.aquaconnect.services.unit_list;

/**
 * Holds the two values UnitListService copies into the request JSON under token and accountID.
 */
public class UnitListServiceRequest {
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
