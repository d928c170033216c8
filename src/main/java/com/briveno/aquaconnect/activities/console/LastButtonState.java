/*
 * Holds a button ID with its last status string as two plain fields, with getters and setters and
 * no checks.
 */
package com.briveno.aquaconnect.activities.console;

public class LastButtonState {
    private String buttonID;
    private String status;

    public String getButtonID() {
        return buttonID;
    }



    public String getStatus() {
        return status;
    }



    public void setButtonID(String buttonID) {
        this.buttonID = buttonID;
    }



    public void setStatus(String status) {
        this.status = status;
    }



}
