/*
 * Lets the user enter a new heater target temperature and sends it to the remote set-temperature
 * service. onCreate gets the unit, its details, the pool/spa mode, a HeaterInfo and a unit status
 * listener manager from the TemperatureManager held by the application object. It registers for
 * unit status updates and a logout broadcast, then shows the current working temperature, with 0
 * drawn as the off label. The digit, X and off buttons only change what is shown; setButtonClicked
 * validates that value, may first show a filter-off notice whose OK button does the sending, and
 * otherwise calls callSetTemperatureServiceForHeaterInfo directly. The delegate callbacks dismiss
 * the progress dialog and report the outcome. cleanUpResources can run from logout, the receiver
 * and onDestroy, so it must stay repeatable.
 */
package com.briveno.aquaconnect.activities.heater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.activities.console.ConsoleHelper;
import com.briveno.aquaconnect.activities.console.UnitStatusListenerManagerDelegate;
import com.briveno.aquaconnect.activities.notification.NotificationManager;
import com.briveno.aquaconnect.database.DatabaseManager;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.BrivenoTypes.FilterTypeEnum;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;
import com.briveno.aquaconnect.services.global.HeaterDetails;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitButton;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureService;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureServiceDelegate;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureServiceRequest;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureServiceResponse;
import com.briveno.aquaconnect.services.unit_status.UnitStatusService;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceDelegate;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceResponse;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

public class TemperatureActivity extends Activity
		implements SetTemperatureServiceDelegate, UnitStatusServiceDelegate
{
	private UnitStatusListenerManagerDelegate unitStatusListenerManager;
	private Unit unit;
	private UnitDetails unitDetails;
	private PoolSpaSpilloverModeEnum poolSpaSpilloverMode;
	/**
	 * This is the same HeaterInfo object the TemperatureManager holds, not a copy, so the working
	 * temperature and heater control written after a successful set land in the manager's object.
	 */
	private HeaterInfo heaterInfo;
	
	/**
	 * Holds the target chosen in setButtonClicked, because sending can be deferred to the notice's
	 * OK button and the success callback copies it into heaterInfo; 0 means turn the heater off.
	 */
	private int newTemperature;
	
	private ConsoleHelper consoleHelper = new ConsoleHelper();
	private WebServiceHelper webServiceHelper = new WebServiceHelper();
	
	/**
	 * Shown by callSetTemperatureServiceForHeaterInfo and dismissed by whichever
	 * SetTemperatureServiceDelegate callback arrives.
	 */
	private ProgressDialog dialog;
	private SetTemperatureService setTemperatureService;
	
	private LogoutReceiver logoutReceiver;
	
	private ImageButton notificationIconButton;
	private TextView titleLabel;
	private TextView poolNameLabel;
	private TextView heaterTitle;
	private TextView temperatureLabel;
	private TextView temperatureValue;
	private TextView temperatureUnit;
	private TextView temperatureOff;
	private Button xButton;
	
	@Override
	protected void onDestroy()
	{
		// cleanUpResources may already have run through logout or the receiver; its null checks
		// then make this call a no-op. The receiver registered in onCreate is unregistered here.
		cleanUpResources();
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temperature);
		
		setTemperatureService = new SetTemperatureService(this);
		
		dialog = new ProgressDialog(this);
		SpannableString progressMsg = new SpannableString("Setting temperature");
		progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0);
		dialog.setMessage(progressMsg);
		
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// The receiver closes this screen when a logout is broadcast; it stays registered until
		// onDestroy.
		registerReceiver(logoutReceiver, intentFilter);
		
		// Get details from application global state
		Global appGlobalState = (Global)getApplicationContext();
		// The TemperatureManager must be in the application object before this activity starts,
		// because the listener manager, unit, details and heater info are dereferenced below
		// without checks.
		unitStatusListenerManager = appGlobalState.getTemperatureManager().getUnitStatusListenerManager();
		unit = appGlobalState.getTemperatureManager().getUnit();
		unitDetails = appGlobalState.getTemperatureManager().getUnitDetails();
		poolSpaSpilloverMode = appGlobalState.getTemperatureManager().getPoolSpaSpilloverMode();
		heaterInfo = appGlobalState.getTemperatureManager().getHeaterInfo();
		
		// Undone in cleanUpResources; until then the unit status callbacks at the end of this
		// class may be called on this activity.
		unitStatusListenerManager.addUnitStatusListener(this);
		
		notificationIconButton = (ImageButton)findViewById(R.id.btnNotification);
		titleLabel = (TextView)findViewById(R.id.textTempTitle);
		poolNameLabel = (TextView)findViewById(R.id.textTempPool);
		heaterTitle = (TextView)findViewById(R.id.textTempHeater);
		temperatureLabel = (TextView)findViewById(R.id.textTempLabel);
		temperatureValue = (TextView)findViewById(R.id.textTempValue);
		temperatureUnit = (TextView)findViewById(R.id.textTempUnit);
		temperatureOff = (TextView)findViewById(R.id.textTempOff);
		xButton = (Button)findViewById(R.id.btnX);
		xButton.setText("X");
		
		poolNameLabel.setText(unit.getFacilityName());
		setUpTitle();
		updateTemperatureMessage();
		heaterTitle.setText(heaterInfo.getHeaterTitle());
		temperatureUnit.setText("\u00B0" + unitDetails.getUnitsOfMeasure());
		temperatureValue.setText(String.valueOf(heaterInfo.getWorkingTemperature()));
		
		// A working temperature of 0 means the heater is off, so the off label replaces the number
		// and its unit.
		if (heaterInfo.getWorkingTemperature() == 0)
		{
			temperatureOff.setVisibility(View.VISIBLE);	
			temperatureValue.setVisibility(View.INVISIBLE);
			temperatureUnit.setVisibility(View.INVISIBLE);
		}
		else
		{
			temperatureOff.setVisibility(View.INVISIBLE);
			temperatureValue.setVisibility(View.VISIBLE);
			temperatureUnit.setVisibility(View.VISIBLE);
		}
		
		// Hide notification icon initially
		hideNotificationIcon();
	}
	
	private void setUpTitle()
	{
		titleLabel.setText(consoleHelper.getPool_Spa_Title(poolSpaSpilloverMode));
	}
	
	private void updateTemperatureMessage()
	{
		temperatureLabel.setText(consoleHelper.getTemperatureMessageForPoolSpaSpilloverMode(poolSpaSpilloverMode, unitDetails));
	}
	
	public void logoutButtonClicked(View view)
	{
		logout();		
	}
	
	/**
	 * Shared by the logout button and the invalid-session branch of the set-temperature callback.
	 */
	private void logout()
	{
		cleanUpResources();
		
		Global appGlobalState = (Global)getApplicationContext();
		appGlobalState.logout(this);
	}
	
	/**
	 * The success dialog calls this with null, so the view argument must stay unused.
	 */
	public void backButtonClicked(View v)
	{
		finish();
		
		// Add transition animation
		overridePendingTransition(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
	}
	
	/**
	 * Nulling unitStatusListenerManager after removing the listener makes later calls skip the
	 * removal; setTemperatureService is also cleared, and callSetTemperatureServiceForHeaterInfo
	 * reads it for the heater ID lookup.
	 */
	private void cleanUpResources()
	{
		if (unitStatusListenerManager != null)
		{
			unitStatusListenerManager.removeUnitStatusListener(this);
			unitStatusListenerManager = null;
		}
		if (setTemperatureService != null)
		{
			setTemperatureService = null;
		}
	}
	
	private void cleanUpResourcesForLogout()
	{
		cleanUpResources();
	}
	
	private void displayNotificationIcon()
	{
		notificationIconButton.setVisibility(View.VISIBLE);
	}
	
	private void hideNotificationIcon()
	{
		if (notificationIconButton.getVisibility() == View.VISIBLE)
		{
			notificationIconButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void notificationButtonClicked(View view)
	{
		// Call to display all current notifications
		NotificationManager notificationManager = new NotificationManager(this);
		Global appGlobalState = (Global)getApplicationContext();
		notificationManager.displayNotification(appGlobalState.getNotificationManager());
	}
	
	/**
	 * Replaces whatever was typed with the stored working temperature, which is 0 when the heater
	 * is off.
	 */
	public void offLabelClicked(View view)
	{
		temperatureValue.setText(String.valueOf(heaterInfo.getWorkingTemperature()));
		temperatureOff.setVisibility(View.INVISIBLE);
		temperatureValue.setVisibility(View.VISIBLE);
		temperatureUnit.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Appends the pressed digit to the shown value, keeping only the last three digits. Typing
	 * changes only the shown value; setButtonClicked reads it into newTemperature.
	 */
	public void numberButtonClicked(View view)
	{
		Button button = (Button)view;
		temperatureOff.setVisibility(View.INVISIBLE);
		temperatureValue.setVisibility(View.VISIBLE);
		temperatureUnit.setVisibility(View.VISIBLE);
		
		// Digits append to the shown text even while the off label hides it; after X the text is
		// empty, so a single press of 5 gives "5".
		String temp = "" + temperatureValue.getText();
		temp = temp + button.getText();
		
		int numberLength = temp.length();
		// Keeps only the last three characters: shown 123 plus 4 gives 1234, trimmed to
		// substring(1) = 234.
		if (numberLength > 3)
		{
			temp = temp.substring((numberLength - 3));
		}
		
		int typedTemperature = Integer.valueOf(temp);
		
		// A value above the unit's maximum loses its hundreds digit: in Celsius, 725 becomes 725 -
		// 7 * 100 = 25. Fahrenheit only trims from 200 up, so a value from 100 to 199 above the
		// maximum is kept and setButtonClicked rejects it later.
		if (unitDetails.isCelsius())
		{
			if (typedTemperature > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_CELSIUS)
			{
				if (typedTemperature >= 100)
				{
					typedTemperature = (typedTemperature - ((typedTemperature / 100) * 100));
				}			
			}
		}
		else
		{
			if (typedTemperature > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT)
			{
				if (typedTemperature >= 200)
				{
					typedTemperature = (typedTemperature - ((typedTemperature / 100) * 100));
				}			
			}
		}
		
		temperatureValue.setText(String.valueOf(typedTemperature));
	}
	
	public void offButtonClicked(View view)
	{
		temperatureOff.setVisibility(View.VISIBLE);
		temperatureValue.setVisibility(View.INVISIBLE);
		temperatureUnit.setVisibility(View.INVISIBLE);
	}
	
	public void xButtonClicked(View view)
	{
		temperatureOff.setVisibility(View.INVISIBLE);
		temperatureValue.setVisibility(View.VISIBLE);
		temperatureUnit.setVisibility(View.VISIBLE);
		temperatureValue.setText("");
	}
	
	public void setButtonClicked(View view)
	{
		// Empty text, as left by the X button, is read as 0.
		int newTemp = 0;
		if (!"".equals(temperatureValue.getText()))
		{
			newTemp = Integer.valueOf((String)temperatureValue.getText());
		}
		
		// With the off label showing, the target is forced to 0 and the range check is skipped, so
		// an off request never meets the minimum-temperature alert.
		if (temperatureOff.getVisibility() == View.VISIBLE)
		{
			newTemp = 0;
		}
		else
		{
			String message = null;
			if (unitDetails.isCelsius())
			{
				if (newTemp < BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_CELSIUS)
				{
					message = "The minimum set temperature is 18\u00B0C.\n\nChange the temperature to a valid value.";
				}
				else if (newTemp > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_CELSIUS)
				{
					message = "The maximum set temperature is 40\u00B0C.\n\nChange the temperature to a valid value.";
				}
			}
			else
			{
				if (newTemp < BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_FAHRENHEIT)
				{
					message = "The minimum set temperature is 65\u00B0F.\n\nChange the temperature to a valid value.";
				}
				else if (newTemp > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT)
				{
					message = "The maximum set temperature is 104\u00B0F.\n\nChange the temperature to a valid value.";
				}
			}
			
			// An out-of-range value only shows an alert and returns, so newTemperature keeps its
			// old value and nothing is sent.
			if (message != null)
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setMessage(message);
				alertBuilder.setPositiveButton(R.string.ok, null);
				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
				// Center the text
				TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
				// The title view is found by its framework resource name and may be absent, so it
				// is centred only when found.
				TextView titleView = (TextView)alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
				if (titleView != null)
				{
				    titleView.setGravity(Gravity.CENTER);
				}
				return;
			}
		}
		
	    // Stored before the notice check because, when the notice appears, its OK listener sends
	    // this field rather than the local value.
	    newTemperature = newTemp;
		boolean messageDisplayed = isTemperatureChangeMessageDisplayed(unitDetails, poolSpaSpilloverMode);
		
		// When the notice was shown, sending is left to its OK button.
		if (!messageDisplayed)
		{
			callSetTemperatureServiceForHeaterInfo(newTemperature);
		}
	}
	
	/**
	 * Returns true only when it has shown the filter-off notice. Spa mode on a pool-and-spa DE
	 * setup checks the aux1 button; every other case checks the filter button. The notice applies
	 * only when that button is missing or off. A stored displaySetTemperatureMessage of N, or any
	 * exception while reading it, returns false, so the caller sends at once.
	 */
	private boolean isTemperatureChangeMessageDisplayed(UnitDetails unitDetails, PoolSpaSpilloverModeEnum poolSpaSpilloverMode)
	{
		boolean result = false;
		
		FilterTypeEnum filterType = FilterTypeEnum.NONE;
		UnitButton filterButton;
		// Check if pool and spa with DE unit. If so, use aux1 button for the spa.
		if ((poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA) && (unitDetails.isPoolSpaSetup_PoolAndSpaDE()))
		{
			filterButton = unitDetails.getAux1Button();
			filterType = FilterTypeEnum.SPA;
		}
		else
		{
			filterButton = unitDetails.getFilterButton();
			filterType = FilterTypeEnum.POOL;
		}
		
		if ((filterButton == null) || (filterButton.isButtonStatusOff()))
		{
			try
			{
				DatabaseManager databaseManager = new DatabaseManager(this);
				String displayMessage = databaseManager.getPropertyValue("displaySetTemperatureMessage");
				if (displayMessage != null)
				{
					if ("N".equals(displayMessage)) return result;
				}
			}
			catch(Exception e)
			{
				return result;
			}
			
			displayTemperatureChangeMessage(filterType);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The activity_temperature_message layout supplies a don't-show-again check box. OK is the
	 * only button: it stores N when the box is ticked, then sends newTemperature. Dismissing the
	 * dialog another way sends nothing.
	 */
	private void displayTemperatureChangeMessage(FilterTypeEnum filterType)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		LayoutInflater adbInflater = LayoutInflater.from(this);
		
		View tempLayout = adbInflater.inflate(R.layout.activity_temperature_message, null);
		final CheckBox dontShowAgain = (CheckBox)tempLayout.findViewById(R.id.skip);
		
		adb.setView(tempLayout);
		
		String message;
		if (filterType == FilterTypeEnum.SPA)
		{
			message = "Your temperature change will not take effect until your spa filter is running.";
		}
		else
		{
			message = "Your temperature change will not take effect until your pool filter is running.";
		}
		
		adb.setMessage(message);
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (dontShowAgain.isChecked())
				{
					new DatabaseManager(TemperatureActivity.this).setPropertyValue("displaySetTemperatureMessage", "N");
				}
				
				callSetTemperatureServiceForHeaterInfo(newTemperature);
			}
		});
		
		AlertDialog alertDialog = adb.create();
		alertDialog.show();		
	}
	
	/**
	 * Records the send time on heaterInfo before calling, then builds the request from the account
	 * token and ID, the unit ID, the heater ID, the target and the unit of measure. It sends the
	 * request through a new SetTemperatureService.
	 */
	private void callSetTemperatureServiceForHeaterInfo(int newTemp)
	{
		dialog.show();
		
		// Mark the last set temperature time on heater info for unit status service delegate reference
		heaterInfo.setLastSetTemperatureTime(System.currentTimeMillis());
		
		// Call the set temperature service
		// Get prerequisite information needed for the request
		Global appGlobalState = (Global)getApplicationContext();
		
		// The heater ID comes from the heater type and the pool/spa mode, using the existing
		// service instance; the request itself goes through the instance created below.
		int heaterID = setTemperatureService.determineHeaterIDForHeaterType(heaterInfo.getHeaterDetails().getHeaterType(), poolSpaSpilloverMode);
		
		// Build the request
		SetTemperatureServiceRequest request = new SetTemperatureServiceRequest();
		request.setToken(appGlobalState.getAccountManager().getAccount().getToken());
		request.setAccountID(appGlobalState.getAccountManager().getAccount().getAccountID());
		request.setUnitID(unit.getUnitID());
		request.setHeaterID(Integer.toString(heaterID));
		request.setTargetTemperature(Integer.toString(newTemp));
		request.setUnitOfMeasurement(unitDetails.getUnitsOfMeasure());
		
		// Build the service
		setTemperatureService = new SetTemperatureService(this);
		
		// Call the service
		setTemperatureService.callSetTemperatureService(request);
	}
	
	// Required function of the SetTemperatureServiceDelegate interface
	public void setTemperatureServiceDidFinishLoading(SetTemperatureService service, SetTemperatureServiceResponse response)
	{
		// Dismiss dialog
		if (dialog.isShowing())
		{
			dialog.dismiss();
		}
		
		// Determine if the response was errorless
		if (webServiceHelper.doesErrorCodeRepresentInvalidSession(response.getErrorCode()))
		{
			// Logout locally and display session expired message
			logout();
			
			// Shown after logout(), which has already removed the unit status listener and cleared
			// the service reference.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage("Your session with the remote service has been closed.\n\nPlease log back in.");
			alertBuilder.setPositiveButton(R.string.ok, null);
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
			// Center the text
			TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
			TextView titleView = (TextView)alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
			if (titleView != null)
			{
			    titleView.setGravity(Gravity.CENTER);
			}
		}
		else if (response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode() == 0)
		{
			// Successfully set temperatures from the set temperature web service
			// Set the working temperature to the new temperature
			heaterInfo.setWorkingTemperature(newTemperature);
			
			// Mirrors the request into the shared HeaterInfo: a target of 0 records manual-off
			// control and any other target records auto control. The button status is reset to 0
			// in both cases.
			if (heaterInfo.getWorkingTemperature() == 0)
			{
				// Heater turned off
				heaterInfo.getHeaterDetails().setHeaterControl(HeaterDetails.HEATER_CONTROL_VALUE_MANUAL_OFF);
				heaterInfo.getHeaterDetails().setHeaterButtonStatus(0);
			}
			else
			{
				heaterInfo.getHeaterDetails().setHeaterControl(HeaterDetails.HEATER_CONTROL_VALUE_AUTO);
				heaterInfo.getHeaterDetails().setHeaterButtonStatus(0);
			}
			
			// Mark the last set temperature time on heater info for unit status service delegate reference
			heaterInfo.setLastSetTemperatureTime(System.currentTimeMillis());
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage("Temperature change request has been sent.");
			// OK on this confirmation closes the screen through backButtonClicked, including its
			// slide transition.
			alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Go back to the previous view
					backButtonClicked(null);
				}
			});
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
			// Center the text
			TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
			TextView titleView = (TextView)alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
			if (titleView != null)
			{
			    titleView.setGravity(Gravity.CENTER);
			}
		}
		else
		{
			String defaultMessage = null;
			String message = null;
			// Error code 8002 gets a fixed out-of-range message. Every other code goes to
			// ErrorManager with the default message, the server's error message and the code.
			if (response.getErrorCode() == 8002)
			{
				message = "Temperature entered is outside of temperature range.";
			}
			else
			{
				defaultMessage = "An error occurred during the setting of the temperature.\n(SetTemperatureErrorCode=5)";
				
				// Let the error manager create the message by passing information from the response.
				ErrorManager errorManager = new ErrorManager();
				message = errorManager.formatErrorMessage(defaultMessage, response.getErrorMessage(), response.getErrorCode());
			}
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("Error");
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton(R.string.ok, null);
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
			// Center the text
			TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
			TextView titleView = (TextView)alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
			if (titleView != null)
			{
			    titleView.setGravity(Gravity.CENTER);
			}
		}
	}
	
	// Required function of the SetTemperatureServiceDelegate interface
	public void setTemperatureServiceFailed(SetTemperatureService service, SetTemperatureServiceResponse response)
	{
		// Dismiss dialog
		if (dialog.isShowing())
		{
			dialog.dismiss();
		}
		
		// No usable response arrived, so the working temperature and heater control stay as they
		// were; only the send time recorded before the call has changed.
		String message = "A connection to the remote service could not be established to set the pool temperature.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(SetTemperatureErrorCode=10)";
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Error");
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton(R.string.ok, null);
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
		// Center the text
		TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		TextView titleView = (TextView)alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
		if (titleView != null)
		{
		    titleView.setGravity(Gravity.CENTER);
		}
	}
	
	// Required method of the UnitStatusServiceDelegate interface.
	// On a failed status the notification icon button is shown; pressing it displays the
	// current notifications to the user.
	public void unitStatusServiceDidFinishLoading(UnitStatusService unitStatusService, UnitStatusServiceResponse unitStatusServiceResponse)
	{
		// Determine if the response was errorless and if we have unit details
		if (unitStatusServiceResponse.isParsedSuccessfully() && unitStatusServiceResponse.isSuccess() && unitStatusServiceResponse.getErrorCode() == 0)
		{
			// Replaces only this activity's reference to the unit details; the TemperatureManager
			// still holds the earlier object. The temperature message is rebuilt from the new
			// details.
			unitDetails = unitStatusServiceResponse.getUnitDetails();
			updateTemperatureMessage();
			hideNotificationIcon();
		}
		else
		{
			// We have an error, so we want to display the notification icon.
			displayNotificationIcon();
		}
	}
	
	// Required method of the UnitStatusServiceDelegate interface.
	public void unitStatusServiceFailed(UnitStatusService unitStatusService, UnitStatusServiceResponse unitStatusServiceResponse)
	{
		displayNotificationIcon();
	}
	
	/**
	 * On the logout action it runs cleanUpResourcesForLogout and finishes the screen. onDestroy
	 * then calls cleanUpResources again, which its null checks turn into a no-op.
	 */
	public class LogoutReceiver extends BroadcastReceiver
	{
		@Override
	    public void onReceive(Context context, Intent intent)
	    {
	        if(intent.getAction().equals("com.package.ACTION_LOGOUT"))
	        {
	        	TemperatureActivity.this.cleanUpResourcesForLogout();
	        	
	        	// Close the temperature activity
	        	TemperatureActivity.this.finish();
	        }
	    }
	}
}
