/*
 * Runs the login screen: validates the two typed fields, sends them through a LoginService, and
 * handles its reply in one of the two delegate callbacks. On acceptance, userAuthenticated stores
 * the parsed account and pool list in the application's Global, and the credentials are cached
 * before the screen finishes with RESULT_OK. Every other outcome leaves the screen open behind an
 * error alert. The username and password fields carry the values from the click to the callback,
 * so the cached credentials are the ones that were sent, not whatever the boxes hold when the
 * reply comes.
 */
package com.briveno.aquaconnect.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.activities.misc.AlertViewManager;
import com.briveno.aquaconnect.database.EncryptionHelper;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.global.Account;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.login.LoginService;
import com.briveno.aquaconnect.services.login.LoginServiceDelegate;
import com.briveno.aquaconnect.services.login.LoginServiceRequest;
import com.briveno.aquaconnect.services.login.LoginServiceResponse;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.List;

/**
 * Login screen: sends the typed credentials and, once the service accepts them, stores the account
 * and its pools in the global state and caches the credentials for auto-login.
 */
public class LoginActivity extends Activity implements LoginServiceDelegate {
	private LoginService loginService;
	private ProgressDialog dialogLogin;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		// One dialog is made per screen and reused by every login attempt; the callbacks dismiss
		// it.
		dialogLogin = new ProgressDialog(this);
		usernameEdit = (EditText) findViewById(R.id.editUsername);
		passwordEdit = (EditText) findViewById(R.id.editPassword);
	}

	public void connectButtonClicked(View view) {
		username = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();

		// The username is checked first, so when both are empty only the username box shows the
		// error, and the method returns before any dialog or request.
		if (username.length() == 0) {
			usernameEdit.setError(getString(R.string.error_field_required));
			return;
		}
		if (password.length() == 0) {
			passwordEdit.setError(getString(R.string.error_field_required));
			return;
		}

		LoginServiceRequest request = new LoginServiceRequest();
		request.setUserID(username);
		request.setPassword(password);

		SpannableString progressMsg = new SpannableString("Logging in");
		// The span covers the whole text, from 0 to its length, and enlarges it to 1.25 times the
		// dialog's normal size.
		progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0);
		dialogLogin.setMessage(progressMsg);
		dialogLogin.show();

		// A new service is made for each click, and the field keeps a reference to it until either
		// callback clears it.
		loginService = new LoginService(this);
		loginService.callLoginService(request);
	}

	public void forgotPasswordButtonClicked(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebServiceHelper.FORGOT_PASSWORD_URL)));
	}

	//call back function from LoginServiceDelegate
	@Override
	public void loginServiceDidFinishLoading(LoginService service, LoginServiceResponse response) {
		// Dismissing only a showing dialog keeps a reply that arrives after the dialog has gone
		// from failing.
		if (dialogLogin.isShowing()) {
			dialogLogin.dismiss();
		}
		loginService = null;

		// Both checks must pass. An unparsed reply or a refused login reaches the else branch,
		// which merges the service's own message and code into the error text.
		if (response.isParsedSuccessfully() && response.isAuthenticated()) {
			// When the account or pool list can't be read, userAuthenticated has already shown its
			// own alert, and the screen stays open without caching anything.
			if (userAuthenticated(response)) {
				new EncryptionHelper().cacheAccountUsername(this, username, password);

				// The result is set before finish so the screen that started login receives
				// RESULT_OK; the zero transition hides the closing animation.
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(0, 0);
			}
		}
		else {
			String message = "Failed to log in to the remote service.\n(LoginErrorCode=1)";
			ErrorManager errorManager = new ErrorManager();
			AlertViewManager.displayAlertViewWithTitle(this, "Error", errorManager.formatErrorMessage(message, response.getErrorMessage(), response.getErrorCode()));
		}
	}

	@Override
	public void loginServiceFailed(LoginService service, LoginServiceResponse response) {
		// Reached when no reply arrived at all. The message is fixed and carries no details from
		// the service.
		if (dialogLogin.isShowing()) {
			dialogLogin.dismiss();
		}
		loginService = null;

		AlertViewManager.displayAlertViewWithTitle(this, "Error", "A connection to the remote service could not be established for the login process.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(LoginErrorCode=4)");
	}

	/* stores the account and unit list in the global state; false when either could not be read */
	private boolean userAuthenticated(LoginServiceResponse response) {
		// The account is parsed before the pool list, and Global is written only once both are
		// non-null, so a failed parse never leaves a new account paired with an old list.
		Account account = response.parseAccountInfo();
		if (account == null) {
			AlertViewManager.displayAlertViewWithTitle(this, "Error", "Failed to retrieve account information from remote service.\n\n(LoginErrorCode=2)");
			return false;
		}

		List<Unit> unitList = response.parseUnitList();
		if (unitList == null) {
			AlertViewManager.displayAlertViewWithTitle(this, "Error", "Failed to retrieve pool list from remote service.\n\n(LoginErrorCode=3)");
			return false;
		}

		// The cast holds only while the application class is Global.
		Global appGlobalState = (Global) getApplicationContext();
		appGlobalState.getAccountManager().setAccount(account);
		appGlobalState.getAccountManager().setUnitList(unitList);

		return true;
	}
}
