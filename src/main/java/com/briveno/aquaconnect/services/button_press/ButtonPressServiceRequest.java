package com.briveno.aquaconnect.services.button_press;

/**
 * Holds the five values ButtonPressService copies into the request JSON under token, accountID,
 * unitID, buttonID and commandRuleID. commandRuleID is a string here, while BrivenoTypes defines
 * the IDs as ints.
 */
public class ButtonPressServiceRequest {
     private String token;
     private String accountID;
     private String unitID;
     private String buttonID;
     private String commandRuleID;

    public String getToken() {
        return token;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getUnitID() {
        return unitID;
    }

    public String getButtonID() {
        return buttonID;
    }

    public String getCommandRuleID() {
        return commandRuleID;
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

    public void setButtonID(String buttonID) {
        this.buttonID = buttonID;
    }

    public void setCommandRuleID(String commandRuleID) {
        this.commandRuleID = commandRuleID;
    }
}
