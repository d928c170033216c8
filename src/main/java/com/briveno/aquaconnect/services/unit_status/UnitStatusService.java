package com.briveno.aquaconnect.services.unit_status;

import android.util.Log;

import com.briveno.aquaconnect.services.web_service.WebServiceAsyncDelegate;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncTask;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;
import com.briveno.aquaconnect.services.web_service.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that is used to call the UnitStatus web service. This class accepts a
 * UnitStatusServiceDelegate instance and associates that with the delegate
 * that is used to report back to the service consumer of asynchronous events.
 * See descriptions in UnitStatusServiceDelegate to see events that are reported back.
 */
public class UnitStatusService implements WebServiceAsyncDelegate {
    /**
     * Every outcome is reported through this delegate, and it is called without a null check.
     */
    private UnitStatusServiceDelegate delegate;
    private WebServiceAsyncTask unitStatusTask = null;

    public UnitStatusService(UnitStatusServiceDelegate passedDelegate) {
        this.delegate = passedDelegate;
    }

    public void callUnitStatusService(UnitStatusServiceRequest unitStatusRequest) {
        // Only a JSONException from building the payload is caught here; other exceptions reach
        // the caller.
        try {
            // Define values used to access the service
            WebServiceHelper webServiceHelper = new WebServiceHelper();
            WebServiceRequest webServiceRequest = new WebServiceRequest();
            webServiceRequest.setURL(webServiceHelper.getUnitStatusEndPoint());

            // Define call parameters
            JSONObject jsonPayload = new JSONObject();
            jsonPayload.put("token", unitStatusRequest.getToken());
            jsonPayload.put("accountID", unitStatusRequest.getAccountID());
            jsonPayload.put("unitID", unitStatusRequest.getUnitID());

            // associate payload to request instance
            webServiceRequest.setJSON(jsonPayload);

            // Call service
            unitStatusTask = new WebServiceAsyncTask(this);
            // The result arrives later through asyncComplete. A second call replaces this
            // reference, but the earlier task still runs and still calls back.
            unitStatusTask.execute(webServiceRequest);

        } catch (JSONException e) {
            Log.e("briveno", e.toString());

            UnitStatusServiceResponse serviceResponse = new UnitStatusServiceResponse();
            // The response keeps its defaults: parsedSuccessfully false, errorCode -99999,
            // errorMessage null.
            delegate.unitStatusServiceFailed(this, serviceResponse);
        }
    }

    /**
     * Implementation of the WebServiceAsyncDelegate asyncComplete
     *
     * @param parameter JSON response string
     */
    @Override
    public void asyncComplete(String parameter) {
        // parseJsonValues catches its own exceptions, so this block is reached mainly when a
        // delegate callback throws. The delegate is then called again, on the finish path, with
        // error -20400.
        try {
            // Kill the webservice task as it's either finished or cancelled
            unitStatusTask = null;
            UnitStatusServiceResponse serviceResponse = new UnitStatusServiceResponse();

            // A null string means the task produced no response body. The failed path gets a
            // response with only its default values.
            if (parameter == null) {
                delegate.unitStatusServiceFailed(this, serviceResponse);
            } else {
                // We have a response string so attempt to parse it
                serviceResponse.parseJsonValues(parameter);
                // The finish path is also taken when the service reports an error, so consumers
                // must check isParsedSuccessfully and isSuccess.
                delegate.unitStatusServiceDidFinishLoading(this, serviceResponse);
            }
        } catch (Exception e) {
            // Ensure exception is reported back to the delegate
            UnitStatusServiceResponse serviceResponse = new UnitStatusServiceResponse();

            serviceResponse.setParsedSuccessfully(false);
            serviceResponse.setErrorCode(-20400);
            serviceResponse.setErrorMessage("Unit status service parsing exception encountered:\n[" + e.toString() + "]");

            delegate.unitStatusServiceDidFinishLoading(this, serviceResponse);
        }
    }
}
