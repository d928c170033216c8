/*
 * Runs an automatic sign-in when the activity opens and reports back through its result.
 * Credentials come from the application-wide account manager or, when it holds none, from the
 * cached account that EncryptionHelper reads. They are sent through LoginService with this
 * activity as its delegate. The service answers through loginServiceDidFinishLoading or
 * loginServiceFailed. On success the parsed account and unit list are stored in the global state
 * and the activity finishes with RESULT_OK. A missing or unreadable cache, a rejected login or a
 * connection failure goes through the global logout instead, while a failed parse shows an error
 * alert and leaves the activity open.
 */
package com.briveno.aquaconnect.activities.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.activities.notification.NotificationManager;
import com.briveno.aquaconnect.database.EncryptionHelper;
import com.briveno.aquaconnect.services.global.Account;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.login.LoginService;
import com.briveno.aquaconnect.services.login.LoginServiceDelegate;
import com.briveno.aquaconnect.services.login.LoginServiceRequest;
import com.briveno.aquaconnect.services.login.LoginServiceResponse;

import java.util.List;

public class AutoLoginActivity extends Activity implements LoginServiceDelegate{
	/**
	 * Set for each login attempt in autoLogin and cleared by cleanupToClose when the user is sent
	 * to the login screen.
	 */
	private LoginService loginService;
	private ProgressDialog dialogAutoLogin;
	/**
	 * Read once in onCreate and set to null after autoLogin copies it into the request, so any
	 * later autoLogin call would fall back to the cached account.
	 */
	private Account loginAccount;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_autologin);
		// Created before autoLogin runs, because autoLogin shows it and both service callbacks
		// dismiss it.
		dialogAutoLogin = new ProgressDialog(this);
		final Global appGlobalState = (Global) getApplicationContext();
		
		final NotificationManager notifyManager = new NotificationManager(this);
		// Existing notifications are cleared before the login starts.
		notifyManager.clearAll(appGlobalState.getNotificationManager());
		
		loginAccount = appGlobalState.getAccountManager().getAccount();
		
		autoLogin();
	}
	
    private void autoLogin() {
        LoginServiceRequest request = new LoginServiceRequest();
        // Credentials held in memory take priority over the cached account.
        if (loginAccount != null) {
            request.setUserID(loginAccount.getUsername());
            request.setPassword(loginAccount.getPassword());
            loginAccount = null;
        }
        else {
            //fall back to the cached account
            try {
                EncryptionHelper encryptHelper = new EncryptionHelper();
                Account account = encryptHelper.getCachedAccount(this);
                // Returning here, before the dialog is shown and the service is created, means no
                // login callback will follow.
                if(account == null) {
                    sendUserToLoginScreen();
                    return;
                }
                request.setUserID(account.getUsername());
                request.setPassword(account.getPassword());
            } catch (Exception e) {
                // Errors reading the cache are logged and, as with no cached account, end at the
                // login screen.
                Log.e("Briveno", e.toString());
                sendUserToLoginScreen();
                return;
            }
        }
        
        SpannableString progressMsg = new SpannableString("Auto Login");
        // Enlarges the whole message by a factor of 1.25; the span runs from 0 to the string's
        // length, so it covers all of "Auto Login".
        progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0); 
        dialogAutoLogin.setMessage(progressMsg);
        dialogAutoLogin.show();

        // A new service is built for each attempt, with this activity as the delegate, so exactly
        // one of the two callbacks below reports the result.
        loginService = new LoginService(this);
        loginService.callLoginService(request);
    }
    
    private void sendUserToLoginScreen() {
    	final Global appGlobalState = (Global) getApplicationContext();
    	// Hands the logout to the global state, passing this activity, before the service
    	// reference is dropped.
    	appGlobalState.logout(this);
    	cleanupToClose();    	
    }
	
    //release the login service
    private void cleanupToClose() {
    	if(loginService != null) {
    		loginService = null;
    	}
    }
    
    //call back function from LoginServiceDelegate
    @Override
    public void loginServiceDidFinishLoading(LoginService service, LoginServiceResponse response) { 
        // Only dismisses the dialog if it is showing, so a callback that arrives after the dialog
        // has closed does nothing here.
        if(dialogAutoLogin.isShowing()) {
            dialogAutoLogin.dismiss();
        }
        
        // Both a successful parse and an authenticated flag are needed; either one failing leads
        // to the login screen.
        if(response.isParsedSuccessfully() && response.isAuthenticated()) {
            //set data to app level if user is authenticated
            if(userAuthenticated(loginService, response)) {
            	Intent returnIntent = new Intent();
                // The caller only reads the result code; the intent carries no extras.
                setResult(RESULT_OK, returnIntent);

                finish();
                // Passing 0 for both animations closes the activity without a transition.
                overridePendingTransition(0, 0);
            }
        }
        else {
        	sendUserToLoginScreen();
        }
    }
    
	@Override
	public void loginServiceFailed(LoginService service, LoginServiceResponse response) {
		if(dialogAutoLogin.isShowing()) {
            dialogAutoLogin.dismiss();
        }
		
		// Error code 4 marks a connection failure, as opposed to codes 2 and 3 for parse failures
		// in userAuthenticated.
		String errorMessage = "A connection to the remote service could not be established for the auto-login process.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(AutoLoginErrorCode=4)";
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setMessage(errorMessage);
		builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();

	    alert.show();
	    // The message view is looked up only after show(), once the dialog has created its views.
	    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.CENTER);
	    
	    //center the title as well, if present
	    int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
	    // The title view's id is resolved by name from the "android" package at runtime, so it may
	    // match no view; hence the null check below.
	    TextView alertTitle = (TextView) alert.findViewById(alertTitleId);

	    if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
	    
	    // The logout starts while the alert is still on screen.
	    sendUserToLoginScreen();
	}
    
    /* handle all retrieving accounts and units here
     * but still return boolean for complete check
     */
    private boolean userAuthenticated(LoginService loginService, LoginServiceResponse response) {
        // parse account info
        Account account = response.parseAccountInfo();
        // A null account stops the process with error code 2, and nothing is stored in the global
        // state.
        if (account == null) {
            String errorMessage = "Failed to retrieve account information from remote service.\n\n(AutoLoginErrorCode=2)";
            
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Error");
    		builder.setMessage(errorMessage);
    		builder.setPositiveButton(R.string.ok, null);
            AlertDialog alert = builder.create();

    	    alert.show();
    	    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
    	    messageText.setGravity(Gravity.CENTER);
    	    
    	    //center the title as well, if present
    	    int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
    	    TextView alertTitle = (TextView) alert.findViewById(alertTitleId);

    	    if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
    	    
            return false;
        }
        
        // parse the unit list
        List<Unit> unitList = response.parseUnitList();
        // A null unit list stops the process with error code 3; the account parsed above is not
        // stored either.
        if (unitList == null) {
            String errorMessage = "Failed to retrieve pool list from remote service.\n\n(AutoLoginErrorCode=3)";
            
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Error");
    		builder.setMessage(errorMessage);
    		builder.setPositiveButton(R.string.ok, null);
            AlertDialog alert = builder.create();

    	    alert.show();
    	    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
    	    messageText.setGravity(Gravity.CENTER);
    	    
    	    //center the title as well, if present
    	    int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
    	    TextView alertTitle = (TextView) alert.findViewById(alertTitleId);

    	    if(alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
            
            return false;
        }
        
        //after successful login, report account info and unit list to global state
        Global appGlobalState = (Global) getApplicationContext();
        // The account and the unit list are stored only once both have parsed, so the global state
        // never holds one without the other from this login.
        appGlobalState.getAccountManager().setAccount(account);
        appGlobalState.getAccountManager().setUnitList(unitList);
        
        return true;
    }

}
