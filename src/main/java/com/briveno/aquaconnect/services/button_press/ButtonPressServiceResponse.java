/*
 * Turns the service's JSON reply into flags a caller can test. The reply must hold an object "d"
 * with IsSuccess and ErrorCode. parsedSuccessfully ends true only when IsSuccess is true and
 * ErrorCode is 0, so it reports overall success rather than parsing alone.
 */
package com.briveno.aquaconnect.services.button_press;

import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import org.json.JSONObject;

public class ButtonPressServiceResponse {
    private boolean parsedSuccessfully = false;          // parsed successfully

    private boolean success;                             // did request succeed
    /**
     * Keeps the helper's not-applicable code until a reply or a caller sets a real one.
     */
    private int errorCode = WebServiceHelper.WEBSERVICE_ERRORCODE_NA_VALUE;  // service side error code
    private String errorMessage = null;                  // service side error message

    private JSONObject jsonData;

    public boolean isParsedSuccessfully() {
        return parsedSuccessfully;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setParsedSuccessfully(boolean parsedSuccessfully) {
        this.parsedSuccessfully = parsedSuccessfully;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void parseJsonValues(String jsonString) {

        try {
            JSONObject mainObject = new JSONObject(jsonString);

            jsonData = mainObject;

            if (jsonData == null) {
                success = false;
                parsedSuccessfully = false;
            } else {
                JSONObject d = mainObject.getJSONObject("d");
                success = d.getBoolean("IsSuccess");
                errorCode = d.getInt("ErrorCode");
                // Example: {"d":{"IsSuccess":true,"ErrorCode":3,"Result":"busy"}} gives success
                // true, errorCode 3, errorMessage "busy" and parsedSuccessfully false. If "Result"
                // is missing on this path, getString throws and the catch below overwrites
                // errorCode with -20610.
                if (!success || errorCode != 0) {
                    errorMessage = d.getString("Result");
                    parsedSuccessfully = false;
                }else{
                    parsedSuccessfully = true;
                }
            }
        } catch (Exception e) {
            // Malformed text or any missing key lands here, and all four status fields are set so
            // callers see a failure.
            parsedSuccessfully = false;
            success = false;
            errorCode=-20610;
            errorMessage="Exception caught while processing button-press response.\nException:\n"+e;
        }

    }

}
