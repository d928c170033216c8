/*
 * Mutable holder pairing a target URL with its JSON body; both stay null until set, and
 * WebServiceAsyncTask reads both.
 */
package com.briveno.aquaconnect.services.web_service;

import org.json.JSONObject;

public class WebServiceRequest {
    private String URL;
    private JSONObject JSON;

    public String getURL() {
        return URL;
    }

    public JSONObject getJSON() {
        return JSON;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setJSON(JSONObject JSON) {
        this.JSON = JSON;
    }
}
