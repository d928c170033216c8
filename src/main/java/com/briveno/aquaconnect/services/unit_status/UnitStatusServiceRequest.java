package com.briveno.aquaconnect.services.unit_status;

/**
 * Holds the three values UnitStatusService copies into the request JSON under token, accountID
 * and unitID.
 */
public class UnitStatusServiceRequest {
    private String token;
    private String accountID;
    private String unitID;

    public String getToken() {
        return token;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }
}
