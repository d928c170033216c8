package com.briveno.aquaconnect.services.set_temperature;

import android.util.Log;

import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncDelegate;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncTask;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;
import com.briveno.aquaconnect.services.web_service.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one set-temperature request and reports the outcome to the delegate. The request passed in
 * stays readable through getRequestData() during the callbacks.
 */
public class SetTemperatureService implements WebServiceAsyncDelegate
{
    private WebServiceAsyncTask setTemperatureTask = null;
    private SetTemperatureServiceDelegate delegate;
    SetTemperatureServiceRequest requestData;

    public SetTemperatureServiceRequest getRequestData() {
        return requestData;
    }

    public void setRequestData(SetTemperatureServiceRequest requestData) {
        this.requestData = requestData;
    }

    /**
     * Constructor.
     * @param delegate - delegate to bounce back status of the service call.
     */
    public SetTemperatureService(SetTemperatureServiceDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Call set temperature service.
     * @param requestData - set temperature service request.
     */
    public void callSetTemperatureService(SetTemperatureServiceRequest requestData){
        try{
            // Stored before the body is built so getRequestData() also holds it when the
            // JSONException path calls back.
            this.requestData = requestData;
            WebServiceHelper webServiceHelper = new WebServiceHelper();
            WebServiceRequest headerRequest = new WebServiceRequest();

            headerRequest.setURL(webServiceHelper.getSetTemperatureEndPoint());

            JSONObject jsonUnitListInfo = new JSONObject();
            jsonUnitListInfo.put("token", requestData.getToken());
            jsonUnitListInfo.put("accountID", requestData.getAccountID());
            jsonUnitListInfo.put("unitID", requestData.getUnitID());
            jsonUnitListInfo.put("heaterID", requestData.getHeaterID());
            jsonUnitListInfo.put("targetTemperature", requestData.getTargetTemperature());
            jsonUnitListInfo.put("measure", requestData.getUnitOfMeasurement());

            headerRequest.setJSON(jsonUnitListInfo);

            setTemperatureTask = new WebServiceAsyncTask(this);
            setTemperatureTask.execute(headerRequest);
        }
        catch(JSONException e)
        {
            Log.e("briveno", e.toString());

            // This response keeps its defaults: parsedSuccessfully false, success false, errorCode
            // 0 and no message.
            SetTemperatureServiceResponse errorResponse = new SetTemperatureServiceResponse();
            delegate.setTemperatureServiceFailed(this, errorResponse);
        }
    }

    @Override
    public void asyncComplete(String result)
    {
        // Set temperature service completed.

        try
        {
            // Cleared so the finished task is not held. A new call replaces it in any case.
            setTemperatureTask = null;

            SetTemperatureServiceResponse response = new SetTemperatureServiceResponse();

            // If the webservice returned an exception, report the error back in a response.

            if (result == null)
            {
                // A null result means the web request itself failed. The response carries
                // errorCode 0 and no message, so the code alone cannot tell this apart from
                // success.
                delegate.setTemperatureServiceFailed(this, response);
                return;
            }

            // We have response from service, try to parse it.

            response.parseJsonValues(result);
            delegate.setTemperatureServiceDidFinishLoading(this, response);
        }
        catch(Exception e)
        {
            // Error during asynch processing of the service response data.
            Log.e("briveno", e.toString());
            // parseJsonValues catches its own errors, so exceptions here come from the delegate
            // callbacks. They are reported through setTemperatureServiceDidFinishLoading with
            // -20700, not through setTemperatureServiceFailed.
            SetTemperatureServiceResponse response = new SetTemperatureServiceResponse();
            response.setParsedSuccessfully(false);
            response.setErrorCode(-20700);
            response.setErrorMessage("Set temperature service parsing exception encountered:\n[" + e + "]");

            delegate.setTemperatureServiceDidFinishLoading(this, response);
        }
    }


    /**
     * Determine which heater id to send to the service based on the heater type and
     * pool/spa mode provided from the screen.
     *
     * @param heaterType Heater type found on GUI.
     * @param poolSpaMode Pool/Spa mode from GUI.
     * @return HeaterID to send to service, or -1 for an unknown heater type.
     */
    public int determineHeaterIDForHeaterType(BrivenoTypes.HeaterTypeEnum heaterType, BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaMode)
    {
        // Mapping is heater 1 to 0 (spa) or 1, heater 2 to 2 or 3, and solar to 4 or 5. Any mode
        // other than SPA, including null, takes the odd id.
        if (heaterType==BrivenoTypes.HeaterTypeEnum.HEATER_1)
        {
            // Heater 1.
            if (poolSpaMode==BrivenoTypes.PoolSpaSpilloverModeEnum.SPA)
                return 0;
            return 1;
        }
        else if (heaterType==BrivenoTypes.HeaterTypeEnum.HEATER_2)
        {
            // Heater 2.
            if (poolSpaMode==BrivenoTypes.PoolSpaSpilloverModeEnum.SPA)
                return 2;
            return 3;
        }
        else if (heaterType==BrivenoTypes.HeaterTypeEnum.SOLAR)
        {
            // Solar.
            if (poolSpaMode==BrivenoTypes.PoolSpaSpilloverModeEnum.SPA)
                return 4;
            return 5;
        }

        // A null or any other heater type gives -1. The request holds heaterID as a String.
        return -1;
    }
}
