package com.briveno.aquaconnect.services.set_temperature;

import org.json.JSONObject;

/**
 * Set temperature service response encapsulation class.
 * The separate success and error routine and data allows the consumer of this service to determine
 * how to present the info to the user.
 *
 * This service returns just a success bool value. Since data is not really needed, don't even bother
 * processing the JSON other than the success and result.
 *
 */
public class SetTemperatureServiceResponse
{
    private boolean parsedSuccessfully = false;
	private JSONObject jsonData;
	public boolean isParsedSuccessfully() { return this.parsedSuccessfully; }
	/**
	 * success and errorCode stay false and 0 until parsing runs. An unparsed response therefore
	 * reads as failed with code 0.
	 */
	private boolean success;
	private int errorCode;
	private String errorMessage;
	
	public SetTemperatureServiceResponse()
	{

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

    public void parseJsonValues(String jsonStr)
	{
		// Parse the response string into a JSON response and pull out and store values.
		
		try
		{
			jsonData = new JSONObject(jsonStr);
		
			if (jsonData==null)
				this.parsedSuccessfully = false;
			else
			{
				// JSON response should have a valid first-level "d" object.
										
				JSONObject jsonD = jsonData.getJSONObject("d");
					
				this.success = jsonD.getBoolean("IsSuccess");
				this.errorCode = jsonD.getInt("ErrorCode");
				
				// Result is read only on failure. If a failure reply has no Result, this throws,
				// and the response becomes the -20720 exception case.
				if (this.success==false || this.errorCode!=0)
				{
					// Failure. Just set the error message.
					this.errorMessage = jsonD.getString("Result");
				}
				
				// Set the data to parsed successfully. Note, this flag really indicates only whether
				// we could parse the data and make use of whatever we got from the response. If the
				// parsed data represents an error that was returned from the service, we still want
				// this flag to indicate success, because the caller will then be responsible for
				// checking the success flag and processing as a failure if not found to be successful.
				this.parsedSuccessfully = true;
			}		
		}
		catch(Exception e)
		{
			// A missing key, wrong type or malformed text all end here. -20720 marks a failure
			// inside this parser. -20700 is set by the service's own catch.
			this.parsedSuccessfully = false;
			this.success = false;
			this.errorCode = -20720;
			this.errorMessage = "Exception caught while processing set-temperature response.\nException:\n" + e;
		}
	}	
}
