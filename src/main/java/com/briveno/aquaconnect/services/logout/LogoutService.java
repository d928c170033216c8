package com.briveno.aquaconnect.services.logout;

import com.briveno.aquaconnect.services.web_service.WebServiceAsyncDelegate;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncTask;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;
import com.briveno.aquaconnect.services.web_service.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logout service processor.
 * Note that there is no delegate interface for reporting back status of service. The logout service
 * is purely a one-way communication (fire and forget).
 *
 */
public class LogoutService implements WebServiceAsyncDelegate
{
    private WebServiceAsyncTask logoutTask = null;

    /**
     * Constructor.
     */
    public LogoutService()
    {
    }

    /**
     * Call logout service.
     * @param requestData
     */
    public void callLogoutService(LogoutServiceRequest requestData)
    {
        // Only JSONException is caught. With no delegate, a failure to build the body drops the
        // logout silently and no request is sent. A null requestData throws NullPointerException,
        // which escapes this catch.
        try
        {
            WebServiceHelper webServiceHelper = new WebServiceHelper();
            WebServiceRequest headerRequest = new WebServiceRequest();

            headerRequest.setURL(webServiceHelper.getLogoutEndPoint());

            JSONObject jsonLogout = new JSONObject();
            jsonLogout.put("token", requestData.getToken());
            jsonLogout.put("accountID", requestData.getAccountID());

            headerRequest.setJSON(jsonLogout);

            // The task is kept in a field, but its result is never read, so the caller never
            // learns whether the logout reached the service.
            logoutTask = new WebServiceAsyncTask(this);
            logoutTask.execute(headerRequest);
        }
        catch(JSONException e)
        {
           // If any problems, just eat it, no delegate reporting back. Just ignore any exceptions.
        }
    }

    @Override
    public void asyncComplete(String result)
    {
        // Nothing to report back; the result is ignored.
    }
}
