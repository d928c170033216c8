/*
 * Holds the shared timeout values and service URLs, builds each service method URL by appending
 * the method name to the base endpoint, and tells which error codes mean the session is no longer
 * valid. The base endpoint is read once, when the class is loaded.
 */
package com.briveno.aquaconnect.services.web_service;

public class WebServiceHelper {

    public static final int WEBSERVICE_ERRORCODE_NA_VALUE = -99999;

    /**
     * Both values are milliseconds and are passed by WebServiceAsyncTask as the HTTP connection
     * and socket timeouts.
     */
    public static final int TIMEOUT_CONNECTION = 10000;
    public static final int TIMEOUT_SOCKET = 5000;
    public static final int TIMEOUT_UPDATE_LOCK = 5000;
    public static final int TIMEOUT_POLLING_INTERVAL = 1000;

    // The system property aquaconnect.endpoint, where set, points the app at another service.
    public static final String WEB_SERVICE_END_POINT = System.getProperty("aquaconnect.endpoint", "https://www.poolportal.example/Services/MobileSvc.svc");
    public static final String FORGOT_PASSWORD_URL = "https://www.poolportal.example/ForgotPassword.aspx";

    public String buildEndPoint(String methodName) {
        return WEB_SERVICE_END_POINT + "/" + methodName;
    }

    public String getLoginEndPoint() {
        return buildEndPoint("Login");
    }

    public String getLogoutEndPoint() {
        return buildEndPoint("Logout");
    }

    public String getButtonPressEndPoint() {
        return buildEndPoint("ButtonPress");
    }

    public String getUnitStatusEndPoint() {
        return buildEndPoint("GetUnitStatus");
    }

    public String getSetTemperatureEndPoint() {
        return buildEndPoint("SetHeaterTemperature");
    }

    public String getUnitListEndPoint() {
        return buildEndPoint("GetUnitList");
    }

    /**
     * Only codes 1, 2, 9 and 10 return true; every other code, including
     * WEBSERVICE_ERRORCODE_NA_VALUE, returns false.
     */
    public boolean doesErrorCodeRepresentInvalidSession(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 9 || errorCode == 10;
    }
}
