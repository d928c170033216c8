/*
 * Sends one button-press command to the web service and reports the outcome to a
 * ButtonPressServiceDelegate. callButtonPressService copies the five request values into a JSON
 * body, points it at the helper's button-press endpoint and launches a WebServiceAsyncTask with
 * this object as its callback. asyncComplete then receives the raw reply, parses it into a
 * ButtonPressServiceResponse and calls the delegate. The delegate must be set before the call,
 * since both paths use it without a null check.
 */
package com.briveno.aquaconnect.services.button_press;

import android.util.Log;

import com.briveno.aquaconnect.services.web_service.WebServiceAsyncDelegate;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncTask;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;
import com.briveno.aquaconnect.services.web_service.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonPressService implements WebServiceAsyncDelegate {

	protected ButtonPressServiceDelegate delegate;				// delegate to be notified of button-press completion status

	private WebServiceAsyncTask buttonPressTask = null;				// task used for service request


	public ButtonPressServiceDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ButtonPressServiceDelegate delegate) {
		this.delegate = delegate;
	}



	public void callButtonPressService(ButtonPressServiceRequest requestData){

		try {
			WebServiceHelper webServiceHelper = new WebServiceHelper();
			WebServiceRequest request = new WebServiceRequest();

			// populate base request
			request.setURL(webServiceHelper.getButtonPressEndPoint());
			JSONObject json = new JSONObject();

			// populate data request
			json.put("token", requestData.getToken());
			json.put("accountID", requestData.getAccountID());
			json.put("unitID", requestData.getUnitID());
			json.put("buttonID", requestData.getButtonID());
			json.put("commandRuleID", requestData.getCommandRuleID());

			request.setJSON(json);

			// create and launch task
			buttonPressTask = new WebServiceAsyncTask(this);
			buttonPressTask.execute(request);

		} catch (JSONException e) {
			// A JSON build error is reported at once, before any task starts, with an empty
			// default response.
			Log.e("briveno", e.toString());
			ButtonPressServiceResponse response = new ButtonPressServiceResponse();
			delegate.buttonPressServiceFailed(this, response);
		}


	}


	@Override
	public void asyncComplete(String result) {

		try {
			// clear service task
			buttonPressTask = null;

			ButtonPressServiceResponse buttonPressServiceResponse = new ButtonPressServiceResponse();

			// was there an error
			if (result == null) {
				// A null result goes to buttonPressServiceFailed. A non-null result always reaches
				// buttonPressServiceDidFinishLoading, even when parsing marked it unsuccessful, so
				// receivers must check isParsedSuccessfully.
				delegate.buttonPressServiceFailed(this, buttonPressServiceResponse);
			} else {
				buttonPressServiceResponse.parseJsonValues(result);
				delegate.buttonPressServiceDidFinishLoading(this,buttonPressServiceResponse);
			}
		} catch (Exception e){
			// returned data is nor in proper format which will result in a parsing error

			Log.e("briveno", e.toString());
			ButtonPressServiceResponse buttonPressServiceResponse = new ButtonPressServiceResponse();
			buttonPressServiceResponse.setParsedSuccessfully(false);
			// -20600 marks failures raised in this method, apart from the -20610 that
			// parseJsonValues sets for its own parse errors.
			buttonPressServiceResponse.setErrorCode(-20600);
			buttonPressServiceResponse.setErrorMessage("ButtonPress service parsing exception encountered:\n["+e.toString()+"]");

			delegate.buttonPressServiceDidFinishLoading(this,buttonPressServiceResponse);
		}
	}
}
