package com.briveno.aquaconnect.services.unit_list;

import android.util.Log;

import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitListServiceResponse
{
    private boolean parsedSuccessfully = false;
    private JSONObject jsonData;
    private boolean success;
    /**
     * -99999 marks a response that was never parsed. A successful parse overwrites it.
     */
    private int errorCode = WebServiceHelper.WEBSERVICE_ERRORCODE_NA_VALUE;
    private String errorMessage = null;
    private List<Unit> unitList;

    public UnitListServiceResponse(){

    }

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

    public List<Unit> getUnitList() {
        return unitList;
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

    public void setUnitList(List<Unit> unitList) {
        this.unitList = unitList;
    }

    public void parseJsonValues(String jsonStr)
    {
        // Parse the response string into a JSON response and pull out and store data.

        try
        {
            jsonData = new JSONObject(jsonStr);
            if (jsonData==null)
                parsedSuccessfully = false;
            else
            {
                // JSON response should have a valid first-level "d" object.
                JSONObject jsonD = jsonData.getJSONObject("d");
                success = jsonD.getBoolean("IsSuccess");
                errorCode = jsonD.getInt("ErrorCode");

                // Units are read only when IsSuccess is true and ErrorCode is 0. Otherwise Result
                // holds an error message instead of unit data.
                if (success==true && errorCode==0)
                {
                    // Success. Parse the unit data.
                    unitList = parseUnitList(jsonD);
                    // Positive 20130 flags an unreadable UnitList while success stays true and
                    // parsedSuccessfully is set true, so callers must also check the error code.
                    if (unitList==null)
                    {
                        errorCode = 20130;
                        errorMessage = "Failed to parse UnitList section of the response from service.";
                    }
                }
                else
                {
                    // Failure. Just set the error message. No unit data.
                    errorMessage = jsonD.getString("Result");
                    unitList = null;
                }

                // Set the data to parsed successfully. Note, this flag really indicates only whether
                // we could parse the data and make use of whatever we got from the response. If the
                // parsed data represents an error that was returned from the service, we still want
                // this flag to indicate success, because the caller will then be responsible for
                // checking the success flag and processing as a failure if not found to be successful.
                parsedSuccessfully = true;
            }
        }
        catch(Exception e)
        {
            parsedSuccessfully = false;
            success = false;
            // -20200 means the outer JSON or the d object could not be read. It is also set when a
            // failure reply lacks Result.
            errorCode = -20200;
            errorMessage = "Exception caught while processing unit listing response.\nException:\n" + e;
        }
    }

    public List<Unit> parseUnitList(JSONObject responseD)
    {
        List<Unit> units = new ArrayList<>();

        try
        {
            // Result is itself a JSON document encoded as a string, so it has to be parsed a
            // second time.
            String strResult = responseD.getString("Result");

            // Unit list is actually a different embedded json string. Make another
            // initial json object to get at unit list data.
            JSONObject jsonLevel2 = new JSONObject(strResult);
            JSONArray jsonUnit = jsonLevel2.getJSONArray("UnitList");

            // For each Unit within the list, retrieve the desired values.
            for (int i = 0; i < jsonUnit.length(); i++)
            {
                // UnitID sits on the list entry, while the other fields sit under its UnitDetail
                // object. One missing key fails the whole list, not just that unit.
                JSONObject jsonUnitDetail = jsonUnit.getJSONObject(i).getJSONObject("UnitDetail");

                Unit unit = new Unit();
                unit.setUnitID(jsonUnit.getJSONObject(i).getString("UnitID"));
                unit.setFacilityName(jsonUnitDetail.getString("FacilityName"));
                unit.setUnitType(jsonUnitDetail.getString("unitType"));
                unit.setVersion(jsonUnitDetail.getString("version"));

                // Only the exact text "True" counts as supporting heater set temp.
                String supportHeaterSetTemp = jsonUnitDetail.getString("SupportHeaterSetTemp");
                // The match is case-sensitive, so "true" or "TRUE" both give false.
                if (supportHeaterSetTemp != null && "True".equals(supportHeaterSetTemp)) {
                    unit.setSupportsHeaterSetTemp(true);
                } else {
                    unit.setSupportsHeaterSetTemp(false);
                }

                // Add to unit list.
                units.add(unit);
            }

            return units;
        }
        catch(JSONException e)
        {
            Log.e("briveno", e.toString());

            // null, rather than a partial list, tells the caller that parsing failed. An empty
            // UnitList array returns an empty list, not null.
            units = null;
        }

        return units;
    }
}
