package com.briveno.aquaconnect.services.unit_list;

import android.util.Log;

import com.briveno.aquaconnect.services.web_service.WebServiceAsyncDelegate;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncTask;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;
import com.briveno.aquaconnect.services.web_service.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unit list service processor.
 *
 */
public class UnitListService implements WebServiceAsyncDelegate
{
    private WebServiceAsyncTask unitListTask = null;
    private UnitListServiceDelegate delegate;

    /**
     * Constructor.
     * @param delegate - delegate to bounce back status of the service call.
     */
    public UnitListService(UnitListServiceDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Call unit list service.
     * @param requestData
     */
    public void callUnitListService(UnitListServiceRequest requestData)
    {
        // A null requestData throws NullPointerException, which escapes this catch.
        try
        {
            WebServiceHelper webServiceHelper = new WebServiceHelper();
            WebServiceRequest headerRequest = new WebServiceRequest();

            headerRequest.setURL(webServiceHelper.getUnitListEndPoint());

            JSONObject jsonUnitListInfo = new JSONObject();
            jsonUnitListInfo.put("token", requestData.getToken());
            jsonUnitListInfo.put("accountID", requestData.getAccountID());
            // pageInfo and searchInfo are put as JSON-encoded strings, not nested objects, so the
            // body carries them as quoted text. The page is fixed at indices 0 to 15, sorted by
            // FacilityName.
            jsonUnitListInfo.put("pageInfo", "{\"StartIndex\":0,\"EndIndex\":15}");
            jsonUnitListInfo.put("searchInfo", "{\"SortName\":\"FacilityName\",\"SortType\":0}");

            headerRequest.setJSON(jsonUnitListInfo);

            unitListTask = new WebServiceAsyncTask(this);
            unitListTask.execute(headerRequest);
        }
        catch(JSONException e)
        {
            Log.e("briveno", e.toString());
            
            // No attempt to differentiate between specific types of exceptions. If we have
            // any exception, we just want to report back failure.
            UnitListServiceResponse errorResponse = new UnitListServiceResponse();
            // The error response keeps its defaults: errorCode -99999, no message and
            // parsedSuccessfully false.
            delegate.unitListServiceFailed(this, errorResponse);
        }
    }

    @Override
    public void asyncComplete(String result)
    {
        // Unit list service completed.

        try
        {
            unitListTask = null;

            UnitListServiceResponse response = new UnitListServiceResponse();

            // If the webservice returned an exception, report the error back in a response.

            if (result == null)
            {
                // A null result means the request failed. This response carries errorCode -99999
                // and no message.
                delegate.unitListServiceFailed(this, response);
                return;
            }

            // We have response from service, try to parse it.

            response.parseJsonValues(result);

            delegate.unitListServiceDidFinishLoading(this, response);

            return;
        }
        catch(Exception e)
        {
            Log.e("briveno", e.toString());

            // Error during asynch processing of the service response data.
            UnitListServiceResponse response = new UnitListServiceResponse();
            // Parse errors arrive through unitListServiceDidFinishLoading with -20600, not
            // unitListServiceFailed, so handlers must check isParsedSuccessfully().
            response.setParsedSuccessfully(false);
            response.setErrorCode(-20600);
            response.setErrorMessage("Unit list service parsing exception encountered:\n[" + e + "]");

            delegate.unitListServiceDidFinishLoading(this, response);

            return;
        }
    }
}
