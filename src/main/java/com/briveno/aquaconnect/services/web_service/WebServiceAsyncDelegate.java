/*
 * Callback receiving a web service call's response text, possibly empty or null.
 */
package com.briveno.aquaconnect.services.web_service;

public interface WebServiceAsyncDelegate {
    void asyncComplete(String resultJson);
}
