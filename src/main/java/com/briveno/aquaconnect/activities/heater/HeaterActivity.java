/*
 * Shows the heaters of one pool or spa unit as a selectable list and lets the user adjust, reset
 * or send a heater's set point. On creation it reads the unit, its details and the
 * pool/spa/spillover mode from the application's heater manager, corrects the mode to what the
 * equipment supports, builds one HeaterInfo per enabled heater and binds them through
 * HeaterAdapter. The -/+ and cancel handlers change the checked row's working temperature in place
 * and rebind the list. The set handler may first show a filter warning, then sends a
 * SetTemperatureService request whose delegate callbacks report the outcome. Unit status polling
 * swaps in fresh UnitDetails, and logout can come from the button, a broadcast or an
 * invalid-session response.
 */
package com.briveno.aquaconnect.activities.heater;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

public class HeaterActivity extends ListActivity implements SetTemperatureServiceDelegate, UnitStatusServiceDelegate {
	/**
	 * Progress dialog for a set-temperature request; shown in setButtonClicked and dismissed by
	 * either set-temperature callback.
	 */
	private ProgressDialog dialog;
	private LogoutReceiver logoutReceiver;
	/**
	 * Unit being viewed; supplies the facility name label and the unit ID sent with each
	 * set-temperature request.
	 */
	private Unit unit;
	
	private ImageButton notificationIconButton;
	private TextView titleLabel;
	private TextView poolNameLabel;
	private TextView temperatureLabel;
	private Button poolButton;
	private Button spaButton;
	private View buttonContainer;
	private View buttonContainerDualEquipment;
	
	private View helpView;
	/**
	 * An instance field starts false here, so within onCreate the first branch of the check below
	 * is the one taken.
	 */
	private boolean loadedAtLeastOnce = false;
	private ListView heaterListView;
	private UnitStatusListenerManagerDelegate unitStatusListenerManager;
	
	// Backend services
	private SetTemperatureService setTemperatureService;
	private WebServiceHelper webServiceHelper;
	
	// UI data
	private List<HeaterInfo> heaterList;
	/**
	 * Heater whose set request is pending; it bridges setButtonClicked and the OK handler of the
	 * filter warning dialog, which runs later.
	 */
	private HeaterInfo selectedHeaterInfo;
	
	// Pool/Spa Spillover Settings
	private PoolSpaSpilloverModeEnum poolSpaSpilloverMode;
	
	private ConsoleHelper consoleHelper;
	/**
	 * Replaced with the response's details on every successful status poll, so later cancels and
	 * redraws read the newest data.
	 */
	private UnitDetails unitDetails;
	
	@Override
	protected void onDestroy() {
	    // Stops polling callbacks before the receiver is unregistered and the activity torn down;
	    // cleanUpResources tolerates being called again after a logout.
	    cleanUpResources();
	    unregisterReceiver(logoutReceiver);    
	    super.onDestroy();
	}

	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.activity_heater); 
	    
	    webServiceHelper = new WebServiceHelper();
	    heaterList = new ArrayList<HeaterInfo>();
	    
	    setTemperatureService = new SetTemperatureService(this);
	    
	    consoleHelper = new ConsoleHelper();
	    
	    dialog = new ProgressDialog(this);
	    
	    // The span enlarges the whole progress text by a quarter (start 0 to full length).
	    SpannableString progressMsg = new SpannableString("Setting temperature");
	    progressMsg.setSpan(new RelativeSizeSpan(1.25f), 0, progressMsg.length(), 0); 
	    dialog.setMessage(progressMsg);
	    
	    // Listens for the logout broadcast so this screen closes when logout happens elsewhere;
	    // unregistered in onDestroy.
	    logoutReceiver = new LogoutReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.package.ACTION_LOGOUT");
	    registerReceiver(logoutReceiver, intentFilter);
	    
	    notificationIconButton = (ImageButton) findViewById(R.id.btnNotification);
	    titleLabel = (TextView) findViewById(R.id.textHeaterTitle);
		poolNameLabel = (TextView) findViewById(R.id.textHeaterPool);
		temperatureLabel = (TextView) findViewById(R.id.textHeaterTemp);
		poolButton = (Button) findViewById(R.id.btnPool);
		spaButton = (Button) findViewById(R.id.btnSpa);
		buttonContainerDualEquipment = findViewById(R.id.formDualEquipment);
		buttonContainer = findViewById(R.id.formButton);
		helpView = findViewById(R.id.formHelp);
		TextView helpText = (TextView) findViewById(R.id.textHelp);
		helpText.setText(Html.fromHtml("<p>These are the same settings as those found in the <b>Settings Menu</b>. Click a <b>Select</b> button to edit. Use -/+ to change, or start typing a new temperature. Press <b>Save</b> when finished. Always enable a heater if you want heating to be active. </p><p>* A temperature marked with an asterisk (*) is a <b>Group Override Setting</b> from an active group. If changed, the <b>Group</b> setting is retained, and the new value will be saved as thestandard setting and used until the next time the <b>Group</b> is activated.</p>"));

		
		
	    // The application object is the shared store through which screens pass the heater,
	    // temperature, account and notification managers.
	    Global appGlobalState = (Global) getApplicationContext();

		unitStatusListenerManager = appGlobalState.getHeaterManager().getUnitStatusListenerManager();
		unit = appGlobalState.getHeaterManager().getUnit();
		unitDetails = appGlobalState.getHeaterManager().getUnitDetails();
		poolSpaSpilloverMode = appGlobalState.getHeaterManager().getPoolSpaSpilloverMode();

		hideNotificationIcon();
		
		// The mode must be corrected before positionButtons, addHeaters and updateUI, since all
		// three read it to decide buttons, heaters and labels.
		correctPoolSpaSpilloverMode();
		
		positionButtons();

	    addHeaters();

	    poolNameLabel.setText(unit.getFacilityName());

	    updateUI();
	    
	    heaterListView = getListView();
	    heaterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
	    // The adapter is backed by heaterList itself, so edits to its HeaterInfo objects show once
	    // the list is rebound.
	    setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
  
	    heaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Marks the tapped row checked, which is the row the -/+, cancel and set buttons
	        	// act on, then repaints backgrounds by hand.
	        	heaterListView.setItemChecked(position, true); 
	        	
	        	View cr = view.findViewById(R.id.formHeaterRow);
				cr.setBackgroundResource(R.drawable.img_heater_selected);
				
				// Walks child views by index and resets every row except the tapped one to the
				// unselected image.
				for (int i = 0; i < heaterList.size(); i++) {
					if (position != i) {
						View r = heaterListView.getChildAt(i);
						r.setBackgroundResource(R.drawable.img_heater);
					}
				}
	        }
	    });

	    // Registers this activity for status polling. Only cleanUpResources removes it, at logout or
	    // destroy.
	    if (loadedAtLeastOnce == false) {
		    // With at least one heater the first row starts checked, so the edit buttons have a
		    // target straight away.
		    if (heaterListView.getCount() > 0) {
		    	heaterListView.setItemChecked(0, true);
		    	heaterListView.smoothScrollToPosition(0);
		    }
		    
		    // Registers for status polling; each poll result arrives in
		    // unitStatusServiceDidFinishLoading or unitStatusServiceFailed.
		    unitStatusListenerManager.addUnitStatusListener(this);
		    loadedAtLeastOnce = true;
	    } else {
		    if (heaterListView.getCount() > 0) {
		    	// Keeps the checked position across the new adapter, because setting an adapter
		    	// drops the ListView's checked state.
		    	int indexPath = heaterListView.getCheckedItemPosition();
		    	setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
		    	heaterListView.setItemChecked(indexPath, true);
		    	heaterListView.smoothScrollToPosition(indexPath);
		    }
	    }
	}
	
	/**
	 * Only for a pool-and-spa dual equipment setup, moves the mode to a side that has a heater.
	 * Example: POOL with no dual pool heater becomes SPA; if the spa heater is also unsupported it
	 * then becomes POOL again, so with neither supported the mode ends as POOL.
	 */
	private void correctPoolSpaSpilloverMode() {
		if (unitDetails.isPoolSpaSetup_PoolAndSpaDE()) {
			// SPILLOVER is checked along with POOL, so spillover also needs the dual pool heater
			// or it falls to SPA.
			if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.POOL || poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPILLOVER) {
				if (unitDetails.supportsDualEquipment_PoolHeater() == false) {
					poolSpaSpilloverMode = PoolSpaSpilloverModeEnum.SPA;
				}
			}
			
			if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA) {
				if (unitDetails.supportsDualEquipment_SpaHeater() == false) {
					poolSpaSpilloverMode = PoolSpaSpilloverModeEnum.POOL;
				}
			}
		}
	}
	
	/**
	 * The pool/spa toggle shows only when the setup is pool-and-spa dual equipment and both
	 * heaters are supported; the main buttons then move below the toggle, and the side matching
	 * the current mode is drawn green and selected.
	 */
	private void positionButtons() {
		if (unitDetails.isPoolSpaSetup_PoolAndSpaDE() && unitDetails.supportsDualEquipment_PoolAndSpaHeater()) {
			buttonContainerDualEquipment.setVisibility(View.VISIBLE);

			// Relocate the buttons if dual equipment is visible
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.BELOW, R.id.formDualEquipment);
			rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			buttonContainer.setLayoutParams(rp);

			// Any mode other than SPA, including SPILLOVER, highlights the pool button.
			if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA) {
				poolButton.setSelected(false);
				poolButton.setBackgroundResource(R.drawable.btn_keypad_default);
				spaButton.setSelected(true);
				spaButton.setBackgroundResource(R.drawable.btn_keypad_default_green);
			} else {
				poolButton.setSelected(true);
				poolButton.setBackgroundResource(R.drawable.btn_keypad_default_green);
				spaButton.setSelected(false);
				spaButton.setBackgroundResource(R.drawable.btn_keypad_default);
			}			
		} else {
			// INVISIBLE hides the toggle but keeps its layout space.
			buttonContainerDualEquipment.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Resolves the tapped row through getPositionForView, so it works for recycled row views, and
	 * hands a TemperatureManager for that heater to TemperatureActivity.
	 */
	public void temperatureRowClicked(View view) {
		int position = heaterListView.getPositionForView(view);
		HeaterInfo selectedHeater = heaterList.get(position);

		Global appGlobalState = (Global) getApplicationContext();
		
		// Passes the current mode and details, so the next screen starts from any pool/spa choice
		// made here.
		TemperatureManager temperatureManager = new TemperatureManager(unitStatusListenerManager, unit, unitDetails, poolSpaSpilloverMode, selectedHeater);
		
		// Stored on the application object before the activity starts, so TemperatureActivity can
		// read it there.
		appGlobalState.setTemperatureManager(temperatureManager);
		
		Intent temperatureIntent = new Intent(HeaterActivity.this, TemperatureActivity.class);
		startActivity(temperatureIntent);
		this.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
	}
		
	public void logoutButtonClicked(View view) {
		logout();
	}
	
	private void logout() {
		cleanUpResources();
		
		Global appGlobalState = (Global) getApplicationContext();

		appGlobalState.logout(this);		
	}
	
	public void backButtonClicked(View v) {
		finish();
		this.overridePendingTransition(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
	}
	
	/**
	 * Each step is guarded by a null check and nulls its field, so repeated calls from logout, the
	 * broadcast and onDestroy do nothing after the first.
	 */
	private void cleanUpResources() {

		if (unitStatusListenerManager != null) {
			// Removing the listener stops further poll callbacks into this activity.
			unitStatusListenerManager.removeUnitStatusListener(this);
			unitStatusListenerManager = null;
		}	
		
		if (setTemperatureService != null) {
			setTemperatureService = null;
		}
	}
	
	private void cleanUpResourcesForLogout()
	{			
		cleanUpResources();
	}
	
	private void displayNotificationIcon() {
		notificationIconButton.setVisibility(View.VISIBLE);
	}
	
	private void hideNotificationIcon() {
		// Only a visible icon is changed; any other state is left as it is.
		if (notificationIconButton.getVisibility() == View.VISIBLE) {
			notificationIconButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows the notification content held by the application's notification manager.
	 */
	public void notificationButtonClicked(View view) {
		NotificationManager notificationManager = new NotificationManager(this);
		
		Global appGlobalState = (Global) getApplicationContext();
		
		notificationManager.displayNotification(appGlobalState.getNotificationManager());
	}
	
	/**
	 * Rebuilds heaterList from the current mode. Pool-and-spa dual equipment with shared heaters
	 * lists heater1 and heater2 for SPA, and those plus solar for POOL or SPILLOVER; without
	 * shared heaters SPA gets heater1 only and the other modes get heater2 and solar. Any other
	 * setup lists all three.
	 */
	private void addHeaters() {
	    // Clearing first lets the pool/spa toggle call this again without duplicate rows.
	    heaterList.clear();
	    
	    if (unitDetails.isPoolSpaSetup_PoolAndSpaDE()) {
	    	if (unitDetails.isSharedHeaters()) { // Shared Heater ON
    			if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA) {
    				addHeaterInfo(unitDetails.getHeater1());
    				addHeaterInfo(unitDetails.getHeater2());
    			} else {
    				addHeaterInfo(unitDetails.getHeater1());
    				addHeaterInfo(unitDetails.getHeater2());
    				addHeaterInfo(unitDetails.getHeaterSolar());
    			}
	    	} else { // Shared Heater OFF
	    		if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA) {
    				addHeaterInfo(unitDetails.getHeater1());
	    		} else {
    				addHeaterInfo(unitDetails.getHeater2());
    				addHeaterInfo(unitDetails.getHeaterSolar());
	    		}
	    	}
	    } else {
			addHeaterInfo(unitDetails.getHeater1());
			addHeaterInfo(unitDetails.getHeater2());
			addHeaterInfo(unitDetails.getHeaterSolar());
	    }
	}
	
	/**
	 * Skips a heater that is null or not enabled, so the list can hold fewer than the candidates
	 * passed in, possibly none.
	 */
	private void addHeaterInfo(HeaterDetails heaterDetails) {
		if(heaterDetails != null && heaterDetails.isHeaterEnabled()) {
			HeaterInfo heaterInfo = new HeaterInfo();
			heaterInfo.setHeaterDetails(heaterDetails);

			// The set point is read for the current mode; working temperature starts equal to it
			// and is what the -/+ buttons change.
			heaterInfo.setOriginalTemperature(heaterInfo.getHeaterDetails().getTemperatureSetPointForPoolSpaSpilloverMode(poolSpaSpilloverMode));
			heaterInfo.setWorkingTemperature(heaterInfo.getOriginalTemperature());

			heaterList.add(heaterInfo);
		}
	}
	
	private void updateUI() {
		setUpTitle();
		updateTemperatureMessage();
	}
	
	private void setUpTitle() {
		titleLabel.setText(consoleHelper.getPool_Spa_Title(poolSpaSpilloverMode));
	}
	
	private void updateTemperatureMessage() {
		temperatureLabel.setText(consoleHelper.getTemperatureMessageForPoolSpaSpilloverMode(poolSpaSpilloverMode, unitDetails));
	}
	
	/**
	 * Lowers the checked heater by one degree in the unit's scale. A value above the maximum first
	 * drops to the maximum; stepping below the minimum turns the heater off by storing 0, which
	 * the row shows as off.
	 */
	public void minusButtonClicked(View view) {
		int indexPath = heaterListView.getCheckedItemPosition();
		// With nothing checked the position is invalid and no child view is returned, so the press
		// does nothing.
		View row = heaterListView.getChildAt(indexPath);
		
		if (row != null) {
			HeaterInfo heaterInfo = heaterList.get(indexPath);
			if (unitDetails.isCelsius()) {
				// Clamping an over-range value to the maximum happens instead of the decrement, so
				// one press from above range lands exactly on the maximum.
				if (heaterInfo.getWorkingTemperature() > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_CELSIUS) {
					heaterInfo.setWorkingTemperature(BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_CELSIUS);
				} else {
					heaterInfo.setWorkingTemperature(heaterInfo.getWorkingTemperature() - 1);
				}
				
				// Example: at the minimum, one press gives minimum minus 1, which is below the
				// minimum, so the value becomes 0.
				if (heaterInfo.getWorkingTemperature() < BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_CELSIUS) {
					heaterInfo.setWorkingTemperature(0);
				}
			} else {
				if (heaterInfo.getWorkingTemperature() > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT) {
					heaterInfo.setWorkingTemperature(BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT);
				} else {
					heaterInfo.setWorkingTemperature(heaterInfo.getWorkingTemperature() - 1);
				}
				
				if (heaterInfo.getWorkingTemperature() < BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_FAHRENHEIT) {
					heaterInfo.setWorkingTemperature(0);
				}
			}
			// A new adapter redraws every row with the changed value; the checked row is then set
			// again because the new adapter clears it.
			setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
	    	heaterListView.setItemChecked(indexPath, true);
	    	heaterListView.smoothScrollToPosition(indexPath);
		}
	}
	
	/**
	 * Raises the checked heater by one degree. A value below the minimum, including the 0 that
	 * means off, jumps straight to the minimum, and a result above the maximum is held at the
	 * maximum.
	 */
	public void plusButtonClicked(View view) {
		int indexPath = heaterListView.getCheckedItemPosition();
		View row = heaterListView.getChildAt(indexPath);

		if (row != null) {
			HeaterInfo heaterInfo = heaterList.get(indexPath);
			
			if (unitDetails.isCelsius()) {
				// Example: a heater at 0 is below the minimum, so one press sets it to the minimum
				// rather than to 1.
				if (heaterInfo.getWorkingTemperature() < BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_CELSIUS) {
					heaterInfo.setWorkingTemperature(BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_CELSIUS);
				} else {
					heaterInfo.setWorkingTemperature(heaterInfo.getWorkingTemperature() + 1);
				}
				
				if (heaterInfo.getWorkingTemperature() > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_CELSIUS) {
					heaterInfo.setWorkingTemperature(BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_CELSIUS);
				}
			} else {
				if (heaterInfo.getWorkingTemperature() < BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_FAHRENHEIT) {
					heaterInfo.setWorkingTemperature(BrivenoTypes.SET_TEMPERATURE_MIN_TEMP_FAHRENHEIT);
				} else {
					heaterInfo.setWorkingTemperature(heaterInfo.getWorkingTemperature() + 1);
				}
				
				if (heaterInfo.getWorkingTemperature() > BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT) {
					heaterInfo.setWorkingTemperature(BrivenoTypes.SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT);
				}
			}
			
			setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
	    	heaterListView.setItemChecked(indexPath, true);
	    	heaterListView.smoothScrollToPosition(indexPath);
		}
	}
	
	/**
	 * Drops unsent edits by reloading the checked heater from the latest unit details and
	 * resetting its working temperature to that set point.
	 */
	public void cancelButtonClicked(View view) {
		int indexPath = heaterListView.getCheckedItemPosition();
		View row = heaterListView.getChildAt(indexPath);
		
		if (row != null) {
			HeaterInfo heaterInfo = heaterList.get(indexPath);
			// Looked up by heater type, because polling may have replaced unitDetails since the
			// list was built.
			HeaterDetails latestHeaterDetails = unitDetails.getHeaterDetailsForHeaterType(heaterInfo.getHeaterDetails().getHeaterType());
			if (latestHeaterDetails == null) {
				// If the unit no longer reports this heater type, the screen is closed instead of
				// redrawn.
				backButtonClicked(null);
			} else {	
				heaterInfo.setHeaterDetails(latestHeaterDetails);
				heaterInfo.setOriginalTemperature(heaterInfo.getHeaterDetails().getTemperatureSetPointForPoolSpaSpilloverMode(poolSpaSpilloverMode));
				heaterInfo.setWorkingTemperature(heaterInfo.getOriginalTemperature());
				
				setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
		    	heaterListView.setItemChecked(indexPath, true);
		    	heaterListView.smoothScrollToPosition(indexPath);
			}
			
		}
	}
	
	/**
	 * Sends the checked heater's working temperature. The progress dialog shows first; the request
	 * goes out now unless the filter warning is shown, in which case its OK button sends it.
	 */
	public void setButtonClicked(View view) {
		int indexPath = heaterListView.getCheckedItemPosition();
		View row = heaterListView.getChildAt(indexPath);
		
		if (row != null) {
			HeaterInfo heaterInfo = heaterList.get(indexPath);
			dialog.show();
			// call service
			selectedHeaterInfo = heaterInfo;
			boolean messageDisplayed = isTemperatureChangeMessageDisplayed(unitDetails, poolSpaSpilloverMode);
			
			if (messageDisplayed == false) {
				callSetTemperatureServiceForHeaterInfo(heaterInfo);
			}
		}
	}
	
	/**
	 * Returns true only when the warning dialog was shown, which then owns the job of sending the
	 * request. The filter checked is Aux1 in SPA mode on a pool-and-spa dual equipment setup,
	 * otherwise the main filter button.
	 */
	private boolean isTemperatureChangeMessageDisplayed(UnitDetails unitDetails, PoolSpaSpilloverModeEnum poolSpaSpilloverMode) {
		boolean retVal = false;

		UnitButton filterButton;
		FilterTypeEnum fte = FilterTypeEnum.NONE;
		
		if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA && unitDetails.isPoolSpaSetup_PoolAndSpaDE()) {
			filterButton = unitDetails.getAux1Button();
			fte = FilterTypeEnum.SPA;
		} else {
			filterButton = unitDetails.getFilterButton();
			fte = FilterTypeEnum.POOL;
		}
		
		// A missing filter button counts the same as one that is off.
		if (filterButton == null || filterButton.isButtonStatusOff()) {
			String displayMessage;
			try {
				DatabaseManager databaseManager = new DatabaseManager(HeaterActivity.this);
				displayMessage = databaseManager.getPropertyValue("displaySetTemperatureMessage");
			} 
			catch (Exception e){
				// If the stored preference cannot be read, no warning is shown and the caller
				// sends the request directly.
				return retVal;
			}
			
			// The warning is shown unless the stored value is exactly "N"; a missing value (null)
			// shows it too.
			if (displayMessage == null || "N".equals(displayMessage) == false) {
				displayTemperatureChangeMessage(fte);
				retVal = true;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Builds the warning from a layout with a "don't show again" checkbox; the text names the spa
	 * filter for SPA and the pool filter otherwise.
	 */
	private void displayTemperatureChangeMessage(FilterTypeEnum filterType) { 
		AlertDialog.Builder adb = new AlertDialog.Builder(this); 
		
		final View tempLayout = LayoutInflater.from(this).inflate(R.layout.activity_temperature_message, null); 
		final CheckBox dontShowAgain = (CheckBox) tempLayout.findViewById(R.id.skip); 
		
		adb.setView(tempLayout); 
		
		String message;
		if (filterType == FilterTypeEnum.SPA) {
			message = "Your temperature change will not take effect until your spa filter is running.";
		} else {
			message = "Your temperature change will not take effect until your pool filter is running.";
		}
		
		adb.setMessage(message);

		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 

			public void onClick(DialogInterface dialog, int which) { 

				// A checked box stores "N", which isTemperatureChangeMessageDisplayed reads to
				// skip the warning later.
				if (dontShowAgain.isChecked()) { 
					DatabaseManager databaseManager = new DatabaseManager(HeaterActivity.this);
					databaseManager.setPropertyValue("displaySetTemperatureMessage", "N");
				} 
				
				// The request goes out only from this OK button, using the heater saved in
				// setButtonClicked.
				callSetTemperatureServiceForHeaterInfo(selectedHeaterInfo);
			} 
		}); 

		AlertDialog alertDialog = adb.create(); 
		alertDialog.show(); 
	}
	
	/**
	 * Stamps the heater's set time, resolves the heater ID for its type and the current mode, and
	 * sends token, account, unit, heater ID, target temperature and units through a new service
	 * instance.
	 */
	private void callSetTemperatureServiceForHeaterInfo(HeaterInfo heaterInfo) {
		// Marking the time before sending makes polls skip this heater's details during the update
		// lock window.
		heaterInfo.setLastSetTemperatureTime(System.currentTimeMillis());
		
		Global appGlobalState = (Global) getApplicationContext();
		int heaterID = setTemperatureService.determineHeaterIDForHeaterType(heaterInfo.getHeaterDetails().getHeaterType(), poolSpaSpilloverMode);
		
		SetTemperatureServiceRequest request = new SetTemperatureServiceRequest();
		request.setToken(appGlobalState.getAccountManager().getAccount().getToken());
		request.setAccountID(appGlobalState.getAccountManager().getAccount().getAccountID());
		request.setUnitID(unit.getUnitID());
		request.setHeaterID(Integer.toString(heaterID));
		// The working temperature is sent as text; a value of 0 from the minus button is sent as
		// "0".
		request.setTargetTemperature(Integer.toString(heaterInfo.getWorkingTemperature()));
		request.setUnitOfMeasurement(unitDetails.getUnitsOfMeasure());
		// The HeaterInfo goes with the request so the response handler can find the same heater
		// through getRequestData.
		request.setHeaterInfo(heaterInfo);
		
		// A new service is created per request because cleanUpResources may have nulled the field.
		setTemperatureService = new SetTemperatureService(this);
		setTemperatureService.callSetTemperatureService(request);
	}
	
	/**
	 * setTemperatureServiceDidFinishLoading:
	 * This method handles the response of the set temperature call
	 */
	@Override
	public void setTemperatureServiceDidFinishLoading(SetTemperatureService service, SetTemperatureServiceResponse response) {
		// Checked first because the progress dialog may already be dismissed.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if (webServiceHelper.doesErrorCodeRepresentInvalidSession(response.getErrorCode()) == true) {
			// An invalid-session error code logs out first, which stops polling, then tells the
			// user the session was closed.
			logout();
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage("Your session with the remote service has been closed.\n\nPlease log back in.");
			alertBuilder.setPositiveButton(R.string.ok, null);
			
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
			
			TextView message = (TextView)alertDialog.findViewById(android.R.id.message);
			message.setGravity(Gravity.CENTER); 
						
			// The title view ID is looked up by name in the platform package; if it isn't found
			// the title stays as it is.
			int alerttitle = getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView)alertDialog.findViewById(alerttitle);
			if (title != null) {
				title.setGravity(Gravity.CENTER);
			}			
		} else {
			// Remember the time in which the latest set temperature call was made.
			HeaterInfo info = service.getRequestData().getHeaterInfo();
	    	// The time is stamped again when the response arrives, so the polling lock counts from
	    	// the reply as well as from the send.
	    	info.setLastSetTemperatureTime(System.currentTimeMillis());
			
			String title = null;
			String message;
			// Success needs a parsed response, a success flag and error code 0; anything else is
			// shown under an "Error" title.
			if (response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode() == 0) {
				message = "Temperature change request has been sent.";
			} else {
			    title = "Error";
				
				// Error code 8002 gets its own out-of-range text instead of the generic message.
				if (response.getErrorCode() == 8002) {
					message = "Temperature entered is outside of temperature range.";
				} else {			
					String defaultMessage = "An error occurred during the setting of the temperature.\n(SetTemperatureErrorCode=" + "5" + ")";
					ErrorManager errorManager = new ErrorManager();
					// The default text carries a fixed code 5, and ErrorManager combines it with
					// the server's message and code.
					message = errorManager.formatErrorMessage(defaultMessage, response.getErrorMessage(), response.getErrorCode());
				}
			}
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HeaterActivity.this);
			
			// On success the title stays null, so the alert has no title.
			alertBuilder.setTitle(title);
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton(R.string.ok, null);
			
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
			
			TextView messageTextView = (TextView)alertDialog.findViewById(android.R.id.message);
			messageTextView.setGravity(Gravity.CENTER);
						
			int alerttitle = getResources().getIdentifier("alertTitle", "id", "android");
			TextView titleTextView = (TextView)alertDialog.findViewById(alerttitle);
			if (titleTextView != null) {
				titleTextView.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * setTemperatureServiceFailed:
	 * This method handles a failed set temperature call
	 */
	@Override
	public void setTemperatureServiceFailed(SetTemperatureService service, SetTemperatureServiceResponse response) {
		// Connection failures dismiss progress and show a fixed message with code 10; the session
		// is left alone.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		String title = "Error";	
		String message = "A connection to the remote service could not be established to set the pool temperature.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(SetTemperatureErrorCode=" + "10" + ")";
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton(R.string.ok, null);
		
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Makes the help panel visible before the slide-up animation so the animation can be seen.
	 */
	public void helpButtonClicked(View view) {
		Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_up);
        helpView.setVisibility(View.VISIBLE);
        helpView.startAnimation(slideUp);
	}

	public void closeHelpViewButtonClicked(View view) {
		Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
		// The slide-down animation starts before the panel is set invisible.
		helpView.startAnimation(slideDown);
		helpView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Switches to pool mode, updates both toggle buttons and rebuilds the heater list for the new
	 * side.
	 */
	public void poolButtonClicked(View view) {
		spaButton.setSelected(false);
		spaButton.setBackgroundResource(R.drawable.btn_keypad_default);
		poolButton.setSelected(true);
		poolButton.setBackgroundResource(R.drawable.btn_keypad_default_green);
		poolSpaSpilloverMode = PoolSpaSpilloverModeEnum.POOL;
		rebuildScreen();
	}
	
	/**
	 * Same as the pool button, but selects spa and rebuilds for SPA.
	 */
	public void spaButtonClicked(View view) {
		poolButton.setSelected(false);
		poolButton.setBackgroundResource(R.drawable.btn_keypad_default);
		spaButton.setSelected(true);
		spaButton.setBackgroundResource(R.drawable.btn_keypad_default_green);
		poolSpaSpilloverMode = PoolSpaSpilloverModeEnum.SPA;
		rebuildScreen();
	}
	
	/**
	 * Rebuilds heaters, labels and adapter for the new mode, then checks row 0 so the first heater
	 * is the edit target again.
	 */
	private void rebuildScreen() {	    
		addHeaters();

	    updateUI();
	    
	    setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
	    
	    if (heaterListView.getCount() > 0) {
	    	heaterListView.setItemChecked(0, true);
	    	heaterListView.smoothScrollToPosition(0);
	    }
	}
	
	/**
	 * unitStatusServiceDidFinishLoading:
	 * This method handles the response of the unit status call
	 */
	@Override
	public void unitStatusServiceDidFinishLoading(UnitStatusService service, UnitStatusServiceResponse response) {
		
		// Only a fully successful poll replaces details and redraws; anything else just shows the
		// notification icon.
		if (response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode() == 0) {
			unitDetails = response.getUnitDetails();
			
			// Refreshes heater details before updateUI so labels and rows use the same new data.
			updateHeaterDetailsFromPolling();
			updateUI();
			
			if (heaterListView.getCount() > 0) {
				// The checked position is carried across the rebinding so polling does not move
				// the user's selection.
				int indexPath = heaterListView.getCheckedItemPosition();
		    	setListAdapter(new HeaterAdapter(HeaterActivity.this, R.layout.activity_heater_row, heaterList));
		    	heaterListView.setItemChecked(indexPath, true);
		    	heaterListView.smoothScrollToPosition(indexPath);
		    }
			
			// A good poll clears the notification icon that a failed poll may have shown.
			hideNotificationIcon();
		} else {
			displayNotificationIcon();
		}
	}

	/**
	 * unitStatusServiceFailed:
	 * This method handles a failed unit status call
	 */
	@Override
	public void unitStatusServiceFailed(UnitStatusService service, UnitStatusServiceResponse response) {
		// A failed poll only shows the notification icon; the list keeps its last data.
		displayNotificationIcon();
	}
	
	/**
	 * Polling must not overwrite a heater whose set-temperature request is recent. The update lock
	 * of 5000 ms is subtracted from System.currentTimeMillis(), so a heater set at time T keeps its
	 * details and original temperature until polls after T + 5000 ms.
	 */
	private void updateHeaterDetailsFromPolling() {
		long timeCheck = System.currentTimeMillis();
		timeCheck -= WebServiceHelper.TIMEOUT_UPDATE_LOCK;
		
		// Walks only heaters already in the list; heaters added or removed on the unit are not
		// picked up here.
		for (HeaterInfo heaterInfo : heaterList) {			
			// Example: a heater set at T is skipped while now minus the lock is at or before T.
			if (heaterInfo.getLastSetTemperatureTime() < timeCheck) {
				HeaterDetails latestHeaterDetails = unitDetails.getHeaterDetailsForHeaterType(heaterInfo.getHeaterDetails().getHeaterType());
				
				if (latestHeaterDetails != null) {
					heaterInfo.setHeaterDetails(latestHeaterDetails);
					// Working temperature is left alone, so edits in progress survive a poll while
					// the original set point follows the unit.
					heaterInfo.setOriginalTemperature(heaterInfo.getHeaterDetails().getTemperatureSetPointForPoolSpaSpilloverMode(poolSpaSpilloverMode));
				}
			}
		}
	}
	
	/**
	 * Binds HeaterInfo objects to heater row views, reusing recycled views through a view holder.
	 */
	public class HeaterAdapter extends ArrayAdapter<HeaterInfo> {

		private List<HeaterInfo> items;
		/**
		 * One holder field is overwritten on every getView call, so it refers only to the row
		 * being bound at the moment.
		 */
		private HeaterViewHolder heaterHolder;

		public HeaterAdapter(Context context, int textViewResourceId, List<HeaterInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		 @Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Inflation, view lookups and the click listener happen only for a new view; a
			// recycled view gets its holder back from the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.activity_heater_row, null);
				
				heaterHolder = new HeaterViewHolder();
				
				heaterHolder.indicator = (ImageView) v.findViewById(R.id.imgHeaterRowIndicator);
				heaterHolder.title = (TextView) v.findViewById(R.id.textHeaterRowTitle);
				heaterHolder.tempValue = (TextView) v.findViewById(R.id.textHeaterRowTempValue);
				heaterHolder.tempUnit = (TextView) v.findViewById(R.id.textHeaterRowTempUnit);
				heaterHolder.tempOff = (TextView) v.findViewById(R.id.textHeaterRowTempOff);
				heaterHolder.status = (TextView) v.findViewById(R.id.textHeaterRowStatus);
				heaterHolder.heaterRow = v.findViewById(R.id.formHeaterRow);
				
				// The selected background is set only when a new view is inflated for the checked
				// position; recycled views keep their existing background.
				if (pos == heaterListView.getCheckedItemPosition()) {
					heaterHolder.heaterRow.setBackgroundResource(R.drawable.img_heater_selected);
				}
				
				heaterHolder.temperatureRow = v.findViewById(R.id.formTemperatureRow);
				
				// The temperature area opens TemperatureActivity; the position is resolved at
				// click time, so recycling does not bind a wrong heater.
				View.OnClickListener tempRowListener = new View.OnClickListener() {
					public void onClick(View v) {
						temperatureRowClicked(v);
					}
				};

				heaterHolder.temperatureRow.setOnClickListener(tempRowListener);
				
				v.setTag(heaterHolder);
			}
			else
			{
				heaterHolder = (HeaterViewHolder)v.getTag();
			}

			// Reads from the same list the adapter was built on, that is heaterList.
			HeaterInfo heaterInfo = items.get(pos);
			
			if (heaterInfo != null) {

				heaterHolder.indicator.setBackgroundResource(heaterInfo.getHeaterIndicatorLightImage());
				heaterHolder.title.setText(heaterInfo.getHeaterTitle());
				heaterHolder.status.setText(heaterInfo.getHeaterStatusLabel());
				heaterHolder.tempValue.setText(Integer.toString(heaterInfo.getWorkingTemperature()));
				
				String groupControl = "";
				
				// An asterisk after the unit marks a set point that comes from an active group for
				// the current mode.
				if (heaterInfo.getHeaterDetails().isPartOfGroupControl(poolSpaSpilloverMode)) {
					groupControl = "*";
				}
				
				heaterHolder.tempUnit.setText("°" + unitDetails.getUnitsOfMeasure() + groupControl);
				
				// Zero or less shows the off label in place of the value and unit; this is how the
				// minus button's 0 appears.
				if (heaterInfo.getWorkingTemperature() > 0) {
					heaterHolder.tempValue.setVisibility(View.VISIBLE);
					heaterHolder.tempUnit.setVisibility(View.VISIBLE);
					heaterHolder.tempOff.setVisibility(View.INVISIBLE);
				} else {
					heaterHolder.tempValue.setVisibility(View.INVISIBLE);
					heaterHolder.tempUnit.setVisibility(View.INVISIBLE);
					heaterHolder.tempOff.setVisibility(View.VISIBLE);
				}
			}

			return v;
		}
		 
		/**
		 * Holds the row's child views so a recycled view is not searched again.
		 */
		private class HeaterViewHolder {
			ImageView indicator;
			TextView title;
			TextView status;
			TextView tempValue;
			TextView tempUnit;
			TextView tempOff;
			View heaterRow;
			View temperatureRow;
		}
	}
	
	/**
	 * Handles the logout broadcast by dropping polling and the service, then finishing this
	 * activity.
	 */
	public class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// The action is compared even though the filter has only this action, so other intents
			// are ignored.
			if (action.equals("com.package.ACTION_LOGOUT")) {
				cleanUpResourcesForLogout();
				HeaterActivity.this.finish();
			}
		}
	}	
}
