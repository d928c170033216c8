/*
 * Sends a login request asynchronously and reports the result to a LoginServiceDelegate.
 * callLoginService puts userName and password into a JSON body, sends it to the endpoint from
 * WebServiceHelper through a WebServiceAsyncTask, and that task calls back asyncComplete with the
 * reply. asyncComplete parses the reply into a LoginServiceResponse and picks which delegate
 * callback to use.
 */
package com.briveno.aquaconnect.services.login;

import android.util.Log;

import com.briveno.aquaconnect.services.web_service.WebServiceAsyncDelegate;
import com.briveno.aquaconnect.services.web_service.WebServiceAsyncTask;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;
import com.briveno.aquaconnect.services.web_service.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService implements WebServiceAsyncDelegate {

	//region -- Member Variables --
	private LoginServiceDelegate delegate;
	/**
	 * Set on each call and cleared in asyncComplete; a second call overwrites the reference
	 * without touching the earlier task.
	 */
	private WebServiceAsyncTask loginTask = null;
	//endregion

	//region -- Constructors --
	public LoginService(LoginServiceDelegate delegate) {
		this.delegate = delegate;
	}
	//endregion

	//region -- Public Methods --
	public void callLoginService(LoginServiceRequest loginServiceRequest) {
		try {
			WebServiceHelper wsh = new WebServiceHelper();

			WebServiceRequest wsRq = new WebServiceRequest();
			wsRq.setURL(wsh.getLoginEndPoint());

			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("userName", loginServiceRequest.getUserID());
			jsonRequest.put("password", loginServiceRequest.getPassword());

			wsRq.setJSON(jsonRequest);

			this.loginTask = new WebServiceAsyncTask(this);
			this.loginTask.execute(wsRq);
		} catch (JSONException ex) {
            // A JSONException while building the body means no task is started; the delegate gets
            // loginServiceFailed with a fresh, unpopulated response.
            Log.e("briveno", ex.toString());

			LoginServiceResponse response = new LoginServiceResponse();
			this.delegate.loginServiceFailed(this, response);
		}


	}
	//endregion

	//region -- Implementation for WebServiceAsyncDelegate --
	@Override
	public void asyncComplete(String jsonResponse) {
		try {
			this.loginTask = null;
			LoginServiceResponse response = new LoginServiceResponse();

			// A null reply goes to loginServiceFailed; any other reply is parsed and passed to
			// loginServiceDidFinishLoading.
			if (jsonResponse == null) {
				this.delegate.loginServiceFailed(this, response);
			} else {
				response.parseJsonValues(jsonResponse);
				this.delegate.loginServiceDidFinishLoading(this, response);
			}
		} catch (Exception e) {
            // Exceptions while parsing or reporting are sent through loginServiceDidFinishLoading,
            // not loginServiceFailed, with parsedSuccessfully false, error code -20000 and the
            // exception text, so delegates must check those fields.
            Log.e("briveno", e.toString());

			LoginServiceResponse response = new LoginServiceResponse();
			response.setParsedSuccessfully(false);
			response.setErrorCode(-20000);
			response.setErrorMessage("Login service parsing exception encountered:\n[" + e.toString() + "]");

			this.delegate.loginServiceDidFinishLoading(this, response);
		}
	}
	//endregion
}
