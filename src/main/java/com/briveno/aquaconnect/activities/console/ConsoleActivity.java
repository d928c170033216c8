package com.briveno.aquaconnect.activities.console;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.activities.heater.HeaterActivity;
import com.briveno.aquaconnect.activities.heater.HeaterManager;
import com.briveno.aquaconnect.activities.menu.MenuActivity;
import com.briveno.aquaconnect.activities.menu.MenuManager;
import com.briveno.aquaconnect.activities.misc.ControlButtonConfig;
import com.briveno.aquaconnect.activities.notification.NotificationManager;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.global.AccountManager;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.HeaterDetails;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitButton;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.unit_status.UnitStatusService;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceDelegate;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceRequest;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceResponse;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Console screen for one unit. It shows the two display lines, the pool/spa/spillover bar and the
 * unit's button list. It polls unit status, with each request scheduled one second after the
 * previous response, and passes each result on to registered listeners. While a press is still
 * queued, the last pressed state is shown instead of the reported one.
 */
public class ConsoleActivity extends ListActivity implements UnitStatusServiceDelegate, UnitStatusListenerManagerDelegate {

    private Unit unit;
    private UnitDetails unitDetails;

    private TextView consoleLine1;
    private TextView consoleLine2;
    private TextView poolNameLabel;
    private TextView temperatureLabel;
    private ImageButton notificationIconButton;
    private ListView consoleButtonListView;

    private ControlAdapter controlAdapter;

    private ButtonPressManager buttonPressManager = new ButtonPressManager(this);
    /**
     * Keyed by command ID. An entry holds the status the user last set and overrides the server
     * status until buttonPressManager reports the button can be updated again.
     */
    private Map<String, LastButtonState> lastButtonStateMap = new HashMap<String, LastButtonState>();

    private PoolSpaSpilloverButtonsView poolSpaSpilloverButtonsView;

    private Handler timerHandler;
    private Runnable callForUnitStatusService;

    private UnitStatusService unitStatusService;
    private WebServiceHelper webServiceHelper = new WebServiceHelper();
    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    private List<UnitStatusServiceDelegate> unitStatusListenerList = new ArrayList<UnitStatusServiceDelegate>();

    private LogoutReceiver logoutReceiver;


    ///////////////////////////////////////////////////////////////////
    // Activity override methods
    ///////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        // Stop polling, however the screen was left
        cleanUpResources();

        // Unregister the logout receiver
        unregisterReceiver(logoutReceiver);

        // Call the super
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call the super
        super.onCreate(savedInstanceState);

        // Setup the receiver for logout
        logoutReceiver = new LogoutReceiver();
        // The action string must match the logout broadcast exactly; the receiver is unregistered
        // in onDestroy, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver, intentFilter);

        // Build the content view
        setContentView(R.layout.activity_console);

        // Retrieve the unit from the global state
        Global appGlobalState = (Global) getApplicationContext();
        unit = appGlobalState.getUnit();
        unitDetails = appGlobalState.getUnitDetails();

        // Retrieve components from the layout
        notificationIconButton = (ImageButton) findViewById(R.id.btnNotification);
        consoleLine1 = (TextView) findViewById(R.id.textLine1);
        consoleLine2 = (TextView) findViewById(R.id.textLine2);
        poolNameLabel = (TextView) findViewById(R.id.textPoolName);
        temperatureLabel = (TextView) findViewById(R.id.textTemperature);

        // Display the pool name and build the pool/spa/spillover bar
        poolNameLabel.setText(unit.getFacilityName());
        // Must run before updateTemperatureMessage and the adapter setup, because both read
        // poolSpaSpilloverButtonsView, which is null until this builds it.
        buildPoolSpaSpillOverBar();

        // Update the temperature message
        updateTemperatureMessage();

        // Update the console and build the control adapter
        updateDisplayConsole();
        consoleButtonListView = getListView();
        controlAdapter = new ControlAdapter();
        controlAdapter.setListItems(unitDetails.getButtonList());
        setListAdapter(controlAdapter);

        // Setup the button click listener
        consoleButtonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Determine the selected unit button
                UnitButton unitButton = unitDetails.getButtonList().get(position);

                // Call the appropriate method based on the unit button type
                if (unitButton != null) {
                    if (unitButton.getUnitButtonType() == UnitButton.UnitButtonTypeEnum.HEAT_CONTROL) {
                        heaterControlClicked();
                    } else if (unitButton.getUnitButtonType() == UnitButton.UnitButtonTypeEnum.MENU) {
                        displayMenuScreen();
                    }
                }
            }
        });

        // Make sure the notification icon is hidden - i.e. there are no errors at this time
        hideNotificationIcon();

        // Fire off a request in 1 second for the unit status
        timerHandler = new Handler();
        // Only the first poll is scheduled here; every later one is scheduled from the status
        // callbacks.
        startTimeForUnitStatusUpdate();
    }

    // Builds the pool spa spillover button view
    private void buildPoolSpaSpillOverBar() {

        // Create the new button view
        PoolSpaSpilloverButtonsView pssbv = new PoolSpaSpilloverButtonsView(this);

        // Set the parameters for the new view
        pssbv.setDisplayPoolButton(unitDetails.hasPoolButton());
        pssbv.setDisplaySpaButton(unitDetails.hasSpaButton());
        pssbv.setDisplaySpilloverButton(unitDetails.hasSpilloverButton());

        // Set the smallest device width
        Global appGlobalState = (Global) getApplicationContext();
        pssbv.setDeviceSmallestWidth(appGlobalState.getDeviceSmallestWidth());

        // Build the view
        pssbv.buildView();

        // Find the correct button to select
        BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpilloverMode = unitDetails.determinePoolSpaSpilloverMode();
        // On the first build poolSpaSpilloverButtonsView is still null, so nothing is removed
        // below and the new bar is simply added.
        pssbv.selectButtonWithPoolSpaSpilloverMode(poolSpaSpilloverMode,
                                                   false);

        // Find the parent linear layout and replace the old control
        LinearLayout controlLayout = (LinearLayout) findViewById(R.id.formControl);

        // Removing the previous bar before adding the new one keeps exactly one bar in formControl
        // when the bar is rebuilt.
        if (poolSpaSpilloverButtonsView != null) {
            controlLayout.removeView(poolSpaSpilloverButtonsView);
        }

        controlLayout.addView(pssbv);

        // Set the new view as the local instance
        poolSpaSpilloverButtonsView = pssbv;
    }

    // Updates the display console
    private void updateDisplayConsole() {
        consoleLine1.setText(unitDetails.getDisplay1());
        consoleLine2.setText(unitDetails.getDisplay2());
    }

    // Updates the temperature message of the pool and spa
    private void updateTemperatureMessage() {

        // Update the view with the correct temperature message
        ConsoleHelper consoleHelper = new ConsoleHelper();
        // Uses the mode of the button currently selected in the bar, which can differ from the
        // server's mode while a pool/spa/spillover press is pending.
        temperatureLabel.setText(consoleHelper.getTemperatureMessageForPoolSpaSpilloverMode(poolSpaSpilloverButtonsView.getPoolSpaSpilloverModeOfSelectedButton(),
                                                                                            unitDetails));
    }

    ///////////////////////////////////////////////////////////////////
    // Button image determination methods
    ///////////////////////////////////////////////////////////////////

    // Returns the button configuration (text and image) to use for the given unit button
    public ControlButtonConfig getButtonImageForUnitButton(UnitButton unitButton) {

        // Declare the result
        ControlButtonConfig buttonConfig;

        // Check for a heater
        if (unitButton.isButtonHeater1() && unitDetails.hasHeater1()) {

            // Return the correct image for the heater button
            buttonConfig = getHeaterButtonImageForUnitButton(unitButton,
                                                             unitDetails.getHeater1());

        } else if (unitButton.isButtonHeater2() && unitDetails.hasHeater2()) {

            // Return the correct image for the heater button
            buttonConfig = getHeaterButtonImageForUnitButton(unitButton,
                                                             unitDetails.getHeater2());

        } else {

            // Set up the button config
            buttonConfig = new ControlButtonConfig();

            // Check the button status
            if (unitButton.isButtonStatusOn()) {
                buttonConfig.setText(ControlButtonConfig.TEXT_ON);
                buttonConfig.setImage(ControlButtonConfig.IMAGE_GREEN);
            } else if (unitButton.isButtonStatusBlinking()) {
                // Blinking is shown as ON, told apart from steady on only by the blue image.
                buttonConfig.setText(ControlButtonConfig.TEXT_ON);
                buttonConfig.setImage(ControlButtonConfig.IMAGE_BLUE);
            } else {
                buttonConfig.setText(ControlButtonConfig.TEXT_OFF);
                buttonConfig.setImage(ControlButtonConfig.IMAGE_GREY);
            }
        }

        // Return the result
        return buttonConfig;
    }

    // Returns the button configuration (text and image) to use for the given heater unit button
    public ControlButtonConfig getHeaterButtonImageForUnitButton(UnitButton unitButton, HeaterDetails heaterDetails) {

        // A recorded press wins over heater details: "1" shows AUTO, anything else OFF. Both are
        // grey, because the light indicator is not known until the server reports again.
        LastButtonState lastButtonState = lastButtonStateMap.get(unitButton.getCommandID());

        ControlButtonConfig buttonConfig = new ControlButtonConfig();

        if (lastButtonState != null) {

            if ("1".equals(lastButtonState.getStatus())) {
                buttonConfig.setText(ControlButtonConfig.TEXT_AUTO);
                buttonConfig.setImage(ControlButtonConfig.IMAGE_GREY);
            } else {
                buttonConfig.setText(ControlButtonConfig.TEXT_OFF);
                buttonConfig.setImage(ControlButtonConfig.IMAGE_GREY);
            }

        } else {

            // Green is used only when the heater is in auto and its light indicator is on; auto
            // without the indicator stays grey.
            if (heaterDetails.isHeaterControlAuto()) {

                if (heaterDetails.isHeaterLightIndicatorOn()) {
                    buttonConfig.setText(ControlButtonConfig.TEXT_AUTO);
                    buttonConfig.setImage(ControlButtonConfig.IMAGE_GREEN);
                } else {
                    buttonConfig.setText(ControlButtonConfig.TEXT_AUTO);
                    buttonConfig.setImage(ControlButtonConfig.IMAGE_GREY);
                }

            } else {
                buttonConfig.setText(ControlButtonConfig.TEXT_OFF);
                buttonConfig.setImage(ControlButtonConfig.IMAGE_GREY);
            }
        }

        // Return the result
        return buttonConfig;
    }


    ///////////////////////////////////////////////////////////////////
    // Button press methods
    ///////////////////////////////////////////////////////////////////

    // Performs the necessary logic to turn the selected button on and off
    private void unitButtonPressed(int position, Button view) {

        // Retrieve the unit button for the list item
        UnitButton unitButton = unitDetails.getButtonList().get(position);

        // Check if this is a heater button or the general controls
        String heaterButtonStatus = null;

        // Heater presses do not change the UnitButton status; the toggled value is carried in
        // heaterButtonStatus instead.
        if (unitButton.isButtonHeater1() && unitDetails.hasHeater1()) {
            // Heater control button clicked
            heaterButtonStatus = determineHeaterToggleStatusForUnitButton(unitButton, unitDetails.getHeater1());

        } else if (unitButton.isButtonHeater2() && unitDetails.hasHeater2()) {
            // Heater control button clicked
            heaterButtonStatus = determineHeaterToggleStatusForUnitButton(unitButton, unitDetails.getHeater2());

        } else if (unitButton.isSystemOffButton()) {

            // Determines the message to display for the system off button
            String systemOffMessage;
            if (unitButton.isButtonStatusOff()) {
                systemOffMessage = "System Off will shut down all pool functions!\n\nAre you sure?";
            } else {
                systemOffMessage = "Do you want to turn the system on?";
            }

            // Build an alert dialog
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(systemOffMessage);
            alertBuilder.setNegativeButton(R.string.no, null);
            alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    systemOnOff();
                }
            });

            // Create and show the dialog
            AlertDialog alertDialog = alertBuilder.create();
            // findViewById on the dialog only finds views after show(), so the centering must
            // follow this call.
            alertDialog.show();

            // Center the message text view
            TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);

            // Center the title text view
            TextView titleView = (TextView) alertDialog.findViewById(getResources().
                    getIdentifier("alertTitle", "id", "android"));
            if (titleView != null) {
                titleView.setGravity(Gravity.CENTER);
            }

            // Exit early
            return;

        } else {

            // Invert the button status
            if (unitButton.isButtonStatusOff()) {
                // The status is flipped on the shared UnitButton before processClickedButton, so
                // the image chosen there already reflects the new state.
                unitButton.setStatus(UnitButton.UnitButtonStatus_ON);
            } else {
                unitButton.setStatus(UnitButton.UnitButtonStatus_OFF);
            }
        }

        // Execute on the clicked button
        processClickedButton(view, unitButton, heaterButtonStatus);
    }

    // Determines the correct toggle status for the given heater button
    private String determineHeaterToggleStatusForUnitButton(UnitButton unitButton, HeaterDetails heaterDetails) {

        // Toggles the recorded press if there is one: "0" becomes "1", and anything else becomes
        // "0". Without a record, the toggle is taken from the heater itself: auto gives "0",
        // otherwise "1".
        LastButtonState lastButtonState = lastButtonStateMap.get(unitButton.getCommandID());

        if (lastButtonState != null) {

            // Toggle the last button state
            String lastStatus = lastButtonState.getStatus();
            if ("0".equals(lastStatus)) {
                return "1";
            }

            return "0";
        }

        if (heaterDetails.isHeaterControlAuto()) {
            return "0";
        }

        return "1";
    }

    // Process the clicked button
    private void processClickedButton(Button consoleRowButton, UnitButton unitButton, String heaterButtonStatus) {

        // Add the last button state
        if (heaterButtonStatus == null) {
            // The press is recorded before the config is computed;
            // getHeaterButtonImageForUnitButton reads this map, so swapping the order would
            // render the state from before the press.
            addLastButtonState(unitButton.getCommandID(), unitButton.getStatus());
        } else {
            addLastButtonState(unitButton.getCommandID(), heaterButtonStatus);
        }

        // Retrieve the image name for the given unit button
        ControlButtonConfig buttonConfig = getButtonImageForUnitButton(unitButton);

        // Update the button text and image
        consoleRowButton.setText(buttonConfig.getText());
        consoleRowButton.setBackgroundResource(buttonConfig.getImage());

        // Add the button press to the request queue
        Global appGlobalState = ((Global) getApplicationContext());
        AccountManager accountManager = appGlobalState.getAccountManager();
        // Queues the press for sending; the row is already updated above, so the UI changes before
        // the server confirms.
        buttonPressManager.addButtonPressActionWith(accountManager.getAccount().getToken(),
                                                    accountManager.getAccount().getAccountID(),
                                                    unit.getUnitID(),
                                                    unitButton.getCommandID(),
                                                    unitButton.getCommandRuleID());
    }

    // Adds the last button state to the map for the given button ID
    private void addLastButtonState(String buttonID, String status) {

        LastButtonState state = new LastButtonState();
        state.setStatus(status);
        state.setButtonID(buttonID);

        // A later press of the same button replaces the earlier entry.
        lastButtonStateMap.put(buttonID, state);
    }


    ///////////////////////////////////////////////////////////////////
    // Navigation methods
    ///////////////////////////////////////////////////////////////////

    // Display the heater activity if the unit supports setting the heater temperature, otherwise the menu
    private void heaterControlClicked() {

        // Units that cannot set heater temperature get the menu screen instead.
        if (unit.getSupportsHeaterSetTemp() == true) {
            displayHeaterListingScreen();
        } else {
            displayMenuScreen();
        }
    }

    // Displays the heater listing screen
    private void displayHeaterListingScreen() {

        // Retrieve the global state
        Global appGlobalState = (Global) getApplicationContext();

        // Create the heater manager
        HeaterManager heaterManager = new HeaterManager(this,
                                                        unit,
                                                        unitDetails,
                                                        poolSpaSpilloverButtonsView.getPoolSpaSpilloverModeOfSelectedButton());

        // The manager is handed to HeaterActivity through the global state, so it must be stored
        // before the activity starts.
        appGlobalState.setHeaterManager(heaterManager);

        // Start the activity
        Intent heaterIntent = new Intent(this, HeaterActivity.class);
        startActivity(heaterIntent);
        overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
    }

    // Displays the menu screen
    private void displayMenuScreen() {

        // Create the local menu manager
        Global appGlobalState = (Global) getApplicationContext();

        MenuManager menuManager = new MenuManager(this,
                                                  unit,
                                                  unitDetails);

        // The manager is handed to MenuActivity through the global state, so it must be stored
        // before the activity starts.
        appGlobalState.setMenuManager(menuManager);

        // Start the activity
        Intent menuIntent = new Intent(this, MenuActivity.class);
        startActivity(menuIntent);
        overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
    }


    ///////////////////////////////////////////////////////////////////
    // Notification methods
    ///////////////////////////////////////////////////////////////////

    // Hides the notification icon
    private void hideNotificationIcon() {
        if (notificationIconButton.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
            notificationIconButton.setVisibility(View.INVISIBLE);
        }
    }


    ///////////////////////////////////////////////////////////////////
    // Unit status update methods
    ///////////////////////////////////////////////////////////////////

    // Starts the time to update the unit status
    private void startTimeForUnitStatusUpdate() {

        // Fire off a request in 1 second for the unit status
        if (timerHandler != null) {
            // Drops any pending poll so at most one is ever scheduled, even if this is called
            // twice before it fires.
            timerHandler.removeCallbacks(callForUnitStatusService);
        }

        callForUnitStatusService = new Runnable() {
            @Override
            public void run() {
                callUnitStatusService();
            }
        };
        // TIMEOUT_POLLING_INTERVAL (1000 ms) after the previous response, so polls never overlap.
        timerHandler.postDelayed(callForUnitStatusService, WebServiceHelper.TIMEOUT_POLLING_INTERVAL);
    }

    // Calls the unit status service
    private void callUnitStatusService() {

        Global appGlobalState = (Global) getApplicationContext();

        // Make sure that the account and account manager are present
        if ((appGlobalState.getAccountManager() != null) &&
            (appGlobalState.getAccountManager().getAccount() != null)) {

            // Create a unit status service request
            UnitStatusServiceRequest request = new UnitStatusServiceRequest();
            request.setToken(appGlobalState.getAccountManager().getAccount().getToken());
            request.setAccountID(appGlobalState.getAccountManager().getAccount().getAccountID());
            request.setUnitID(unit.getUnitID());

            // Send off the request
            unitStatusService = new UnitStatusService(this);
            unitStatusService.callUnitStatusService(request);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // UnitStatusServiceDelegate methods
    ///////////////////////////////////////////////////////////////////

    // Callback for when the unit status service has finished
    public void unitStatusServiceDidFinishLoading(UnitStatusService service, UnitStatusServiceResponse response) {

        // Make sure the response matches what was expected
        try {

            // Check for invalid error code
            if (webServiceHelper.doesErrorCodeRepresentInvalidSession(response.getErrorCode())) {

                // Initiate the log out
                logout();

                // Build and display the alert for an expired session
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage("Your session with the remote service has been closed.\n\nPlease log back in.");
                alertBuilder.setPositiveButton(R.string.ok, null);

                // Create and show the dialog
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();

                // Center the view
                TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);

                // Center the title text view
                TextView titleView = (TextView) alertDialog.findViewById(getResources().
                        getIdentifier("alertTitle", "id", "android"));
                if (titleView != null) {
                    titleView.setGravity(Gravity.CENTER);
                }

                // Get out of here
                return;
            }

            // Check if the parsing succeeded
            if (response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode() == 0) {

                // Set the unit details
                unitDetails = response.getUnitDetails();

                // Update the pool spa spillover button view
                updatePoolSpaSpilloverButtonView();

                // Update the display console
                updateDisplayConsole();
                updateTemperatureMessage();

                // Update the adapter
                controlAdapter.setListItems(unitDetails.getButtonList());
                controlAdapter.notifyDataSetChanged();

                // Call listeners
                for (UnitStatusServiceDelegate listener : unitStatusListenerList) {
                    // Each listener's exception, a null entry's included, is swallowed so one
                    // listener cannot stop the others or the rescheduling below.
                    try {
                        listener.unitStatusServiceDidFinishLoading(service, response);
                    } catch (Exception ignored) {}
                }

                // Make sure that the notification icon is hidden
                hideNotificationIcon();

            } else {

                // Setup default message
                String defaultErrorMessage = "Failed to parse pool status from remote service response.\n";
                defaultErrorMessage = defaultErrorMessage + "(ConsoleErrorCode=502)";

                // Use the error manager to format a good error message
                ErrorManager errorManager = new ErrorManager();
                String errorMessage = errorManager.formatErrorMessage(defaultErrorMessage,
                                                                      response.getErrorMessage(),
                                                                      response.getErrorCode());

                // Create the notification
                displayNotificationIconAndLogTitle("Update Status Error", errorMessage);

                // Call listeners
                callListenersForFailures(unitStatusService, response);
            }

            // Catch any error
        } catch (Exception e) {
            String errorMessage = "An exception was encounter while parsing pool status from remote service response.\n(ConsoleErrorCode=503)";
            displayNotificationIconAndLogTitle("Update Status Parsing Error", errorMessage);

            // Call listeners
            callListenersForFailures(unitStatusService, response);
        }

        // Start the clock to call the status update again, unless the screen was left meanwhile
        if (unitStatusService != null) {
            startTimeForUnitStatusUpdate();
        }
    }

    // Callback for when the unit status service has failed
    public void unitStatusServiceFailed(UnitStatusService service, UnitStatusServiceResponse response) {

        // Create a notification message with the defaults
        String message = "Failed to connect to remote service for pool status.\n(ConsoleErrorCode=500)";

        // Code 500 marks a failed connection, 502 an unusable response and 503 an exception while
        // handling one.
        displayNotificationIconAndLogTitle("Communication Error", message);

        // Call listeners
        callListenersForFailures(unitStatusService, response);

        // Start the clock to call the status update again, unless the screen was left meanwhile
        if (unitStatusService != null) {
            startTimeForUnitStatusUpdate();
        }
    }

    // Updates the pool and spa spillover button view
    private void updatePoolSpaSpilloverButtonView() {

        // Check if the header needs to be rebuilt
        if ((poolSpaSpilloverButtonsView.isDisplayPoolButton() != unitDetails.hasPoolButton()) ||
            (poolSpaSpilloverButtonsView.isDisplaySpaButton() != unitDetails.hasSpaButton()) ||
            (poolSpaSpilloverButtonsView.isDisplaySpilloverButton() != unitDetails.hasSpilloverButton())) {

            buildPoolSpaSpillOverBar();

        } else {

            // Check if any of the pool/spa spillover buttons have been pressed without getting a response yet
            if (unitDetails.hasPoolButton()) {
                // If any pool/spa/spillover press is still pending, the server mode is not
                // applied, so the user's selection is not reverted by a stale status.
                boolean canPoolButtonBeUpdated = buttonPressManager.canButtonBeUpdated(unitDetails.getPoolButton().getCommandID());
                if (!canPoolButtonBeUpdated) {
                    return;
                }
            }

            if (unitDetails.hasSpaButton()) {
                boolean canSpaButtonBeUpdated = buttonPressManager.canButtonBeUpdated(unitDetails.getSpaButton().getCommandID());
                if (!canSpaButtonBeUpdated) {
                    return;
                }
            }

            if (unitDetails.hasSpilloverButton()) {
                boolean canSpillOverButtonBeUpdated = buttonPressManager.canButtonBeUpdated(unitDetails.getSpilloverButton().getCommandID());
                if (!canSpillOverButtonBeUpdated) {
                    return;
                }
            }

            // Find the button with this mode type and select it
            BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpilloverMode = unitDetails.determinePoolSpaSpilloverMode();
            poolSpaSpilloverButtonsView.selectButtonWithPoolSpaSpilloverMode(poolSpaSpilloverMode, true);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Pool Spa Spillover Button Delegate methods
    ///////////////////////////////////////////////////////////////////

    // Handles a selected pool spa spillover button
    public void poolSpaSpilloverModeSelected(BrivenoTypes.PoolSpaSpilloverModeEnum selectedPoolSpaSpilloverMode,
                                             boolean fromButtonClick,
                                             BrivenoTypes.PoolSpaSpilloverModeEnum previousPoolSpaSpilloverMode) {
        // If from button click, then send the command
        if (fromButtonClick == true) {

            // Determine the unit button to use based on the selected mode
            UnitButton unitButton = null;
            if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.POOL) {
                unitButton = unitDetails.getPoolButton();
            } else if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {
                unitButton = unitDetails.getSpaButton();
            } else if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPILLOVER) {
                unitButton = unitDetails.getSpilloverButton();
            }

            // Retrieve the global state
            Global appGlobalState = ((Global) getApplicationContext());

            // Determine the number of times the button should be pressed
            int numCalls = determineNumberOfPoolSpaSpilloverButtonPresses(selectedPoolSpaSpilloverMode, previousPoolSpaSpilloverMode);

            for (int index = 0; index < numCalls; index++) {

                // Add the button press to the request queue
                buttonPressManager.addButtonPressActionWith(appGlobalState.getAccountManager().getAccount().getToken(),
                                                            appGlobalState.getAccountManager().getAccount().getAccountID(),
                                                            unit.getUnitID(),
                                                            unitButton.getCommandID(),
                                                            unitButton.getCommandRuleID());
            }
        }

        // Update the display console
        updateDisplayConsole();

        // Update the temperature message
        updateTemperatureMessage();

        // Update the adapter
        controlAdapter.setListItems(unitDetails.getButtonList());
        // Resetting the adapter rebinds every row, so the heat control label picks up the newly
        // selected spa state.
        setListAdapter(controlAdapter);
    }

    // Determines the number of pool spa spillover button presses
    private int determineNumberOfPoolSpaSpilloverButtonPresses(BrivenoTypes.PoolSpaSpilloverModeEnum selectedPoolSpaSpilloverMode,
                                                               BrivenoTypes.PoolSpaSpilloverModeEnum previousPoolSpaSpilloverMode) {

        int num = 0;

        if (selectedPoolSpaSpilloverMode != previousPoolSpaSpilloverMode) {

            if (previousPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.POOL) {

                if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {
                    num = 1;
                } else if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPILLOVER) {
                    if (unitDetails.hasSpaButton() == true) {
                        num = 2;
                    } else {
                        num = 1;
                    }
                }

            } else if (previousPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {

                if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPILLOVER) {
                    num = 1;
                } else if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.POOL) {
                    if (unitDetails.hasSpilloverButton() == true) {
                        num = 2;
                    } else {
                        num = 1;
                    }
                }

            } else if (previousPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPILLOVER) {

                if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.POOL) {
                    num = 1;
                } else if (selectedPoolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {
                    if (unitDetails.hasPoolButton() == true) {
                        num = 2;
                    } else {
                        num = 1;
                    }
                }
            }
        }

        return num;
    }


    ///////////////////////////////////////////////////////////////////
    // Unit status listener methods
    ///////////////////////////////////////////////////////////////////

    // Displays the provided error and logs it for later
    private void displayNotificationIconAndLogTitle(String title, String message) {

        // Make sure the notification icon is visible
        notificationIconButton.setVisibility(View.VISIBLE);

        // Add the error message to the global notification manager
        Global appGlobalState = ((Global) getApplicationContext());
        NotificationManager globalNotificationManager = appGlobalState.getNotificationManager();

        // A new manager per call adds the entry into the global one, so notifications accumulate
        // across calls.
        NotificationManager notificationManager = new NotificationManager(this);
        notificationManager.addNotificationWithTitle(title,
                                                     message,
                                                     globalNotificationManager);
    }

    // Calls the listeners for a failure in the unit status service
    private void callListenersForFailures(UnitStatusService service, UnitStatusServiceResponse response) {

        // The outer catch also swallows exceptions thrown by the iteration itself, for example
        // when a listener removes itself during the loop.
        try {
            for (UnitStatusServiceDelegate listener : unitStatusListenerList) {
                try {
                    listener.unitStatusServiceFailed(service, response);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    ///////////////////////////////////////////////////////////////////
    // UnitStatusListenerManagerDelegate methods
    ///////////////////////////////////////////////////////////////////

    // Adds the given unit status listener
    public void addUnitStatusListener(UnitStatusServiceDelegate listener) {

        unitStatusListenerList.add(listener);
    }

    // Removes the given unit status listener
    public void removeUnitStatusListener(UnitStatusServiceDelegate listener) {

        // Removes only the first occurrence of a listener that was added more than once.
        unitStatusListenerList.remove(listener);
    }

    ///////////////////////////////////////////////////////////////////
    // Helper methods
    ///////////////////////////////////////////////////////////////////

    // Logs user out of the app
    private void logout() {

        // Clean up resources
        cleanUpResources();

        // Make the call to log out
        Global appGlobalState = ((Global) getApplicationContext());
        appGlobalState.logout(this);
    }

    // Cleans up any resource still held at the time of this activity being finished
    private void cleanUpResources() {

        // Cleanup all held data
        if (timerHandler != null) {
            // Cancels the next scheduled poll; a request already in flight still calls back, but
            // with unitStatusService null it schedules no further poll.
            timerHandler.removeCallbacks(callForUnitStatusService);
        }

        if (unitStatusService != null) {
            unitStatusService = null;
        }
    }

    // Cleans up any resource still held at the time of this activity being finished with a known logout
    private void cleanUpResourcesForLogout() {

        cleanUpResources();
    }


    ///////////////////////////////////////////////////////////////////
    // List adapter
    ///////////////////////////////////////////////////////////////////

    public class ControlAdapter extends BaseAdapter {

        /**
         * The three types must match getViewTypeCount, so that recycled views come back with the
         * layout of their own type.
         */
        private static final int TYPE_HEAT = 0;
        private static final int TYPE_MENU = 1;
        private static final int TYPE_CONSOLE = 2;

        /**
         * Shared with unitDetails.getButtonList(), so status changes made in getView change the
         * same UnitButton objects.
         */
        private List<UnitButton> items;
        /**
         * A single holder field is reassigned on every getView call; it is only valid within that
         * call.
         */
        private ButtonViewHolder buttonHolder;

        public void setListItems(List<UnitButton> items) {
            this.items = items;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            UnitButton unitButton = items.get(position);
            return unitButton.getUnitButtonType() == UnitButton.UnitButtonTypeEnum.HEAT_CONTROL ? TYPE_HEAT :
                   unitButton.getUnitButtonType() == UnitButton.UnitButtonTypeEnum.MENU ? TYPE_MENU : TYPE_CONSOLE;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the UnitButton; callers look the button up in unitDetails
            // by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {

            // Determine the selected unit button
            final UnitButton unitButton = items.get(pos);

            View v = convertView;
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int type = getItemViewType(pos);

            // Heat and menu rows share a layout with text only; console rows also have a button,
            // so only those holders have button set.
            if (v == null) {
                switch (type) {
                    case TYPE_HEAT:
                        v = vi.inflate(R.layout.activity_list_row, null);
                        buttonHolder = new ButtonViewHolder();
                        buttonHolder.text = (TextView) v.findViewById(R.id.textUnitName);
                        break;

                    case TYPE_MENU:
                        v = vi.inflate(R.layout.activity_list_row, null);
                        buttonHolder = new ButtonViewHolder();
                        buttonHolder.text = (TextView) v.findViewById(R.id.textUnitName);
                        break;

                    case TYPE_CONSOLE:
                        v = vi.inflate(R.layout.activity_console_row, null);
                        buttonHolder = new ButtonViewHolder();
                        buttonHolder.text = (TextView) v.findViewById(R.id.textControlName);
                        buttonHolder.button = (Button) v.findViewById(R.id.btnControl);
                        break;
                    default:
                        break;
                }
                v.setTag(buttonHolder);
            } else {
                buttonHolder = (ButtonViewHolder) v.getTag();
            }

            if (unitButton != null) {
                switch (type) {
                    case TYPE_HEAT:
                        // In the PoolAndSpaDE setup the label is generic. Otherwise it follows the
                        // spa selection at bind time, so the rows must be rebound when the
                        // selection changes.
                        if(unitDetails.isPoolSpaSetup_PoolAndSpaDE()) {
                            buttonHolder.text.setText("Heat Control");
                        } else {
                            if(poolSpaSpilloverButtonsView.isSpaSelected()) {
                                buttonHolder.text.setText("Spa Heat Control");
                            }
                            else {
                                buttonHolder.text.setText("Pool Heat Control");
                            }
                        }
                        // Listeners are set on every bind because a recycled view keeps the
                        // listener of the item it showed before.
                        buttonHolder.text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                heaterControlClicked();
                            }
                        });
                        break;
                    case TYPE_MENU:
                        buttonHolder.text.setText("Menu");
                        buttonHolder.text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                displayMenuScreen();
                            }
                        });
                        break;
                    case TYPE_CONSOLE:
                        buttonHolder.text.setText(unitButton.getText());

                        // While a press is pending, the recorded status overwrites the server
                        // status on the UnitButton. Once the press is no longer pending the record
                        // is dropped, so the server status wins from then on.
                        boolean canButtonBeUpdated = buttonPressManager.canButtonBeUpdated(unitButton.getCommandID());
                        if (!canButtonBeUpdated) {
                            LastButtonState lastButtonState = lastButtonStateMap.get(unitButton.getCommandID());
                            if (lastButtonState != null) {
                                unitButton.setStatus(lastButtonState.getStatus());
                            }
                        } else {
                            lastButtonStateMap.remove(unitButton.getCommandID());
                        }

                        if (buttonHolder.text != null) {
                            ControlButtonConfig buttonConfig = getButtonImageForUnitButton(unitButton);
                            buttonHolder.button.setText(buttonConfig.getText());
                            buttonHolder.button.setBackgroundResource(buttonConfig.getImage());
                        }

                        buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is resolved at click time, so a recycled row acts
                                // on the item it currently shows.
                                int position = consoleButtonListView.getPositionForView(view);
                                unitButtonPressed(position, (Button) view);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            return v;
        }

        private class ButtonViewHolder {
            TextView text;
            Button button;
        }
    }


    ///////////////////////////////////////////////////////////////////
    // Actions methods
    ///////////////////////////////////////////////////////////////////

    // Allows to turn system on/off
    public void systemOnOff() {

        // The row is the last laid-out child of the list, and the button is the last entry in the
        // button list.
        View consoleRow = getSystemOffView();

        if (consoleRow != null) {
            Button button = (Button) consoleRow.findViewById(R.id.btnControl);

            if (button != null) {

                // Get the corresponding System Off UnitButton object
                List<UnitButton> buttonList = unitDetails.getButtonList();
                UnitButton unitButton = buttonList.get(buttonList.size()-1);

                // Nothing is toggled unless the last entry really is the system-off button.
                if (unitButton.isSystemOffButton()) {

                    // Invert the button status
                    if (unitButton.isButtonStatusOff()) {
                        unitButton.setStatus(UnitButton.UnitButtonStatus_ON);
                    } else {
                        unitButton.setStatus(UnitButton.UnitButtonStatus_OFF);
                    }

                    // Execute on the clicked button
                    processClickedButton(button, unitButton, null);
                }
            }
        }
    }

    // Returns the system off view
    private View getSystemOffView() {

        //It will always be the last button in the list
        int row = consoleButtonListView.getChildCount() - 1;

        View consoleRow = consoleButtonListView.getChildAt(row);

        return consoleRow;
    }


    ///////////////////////////////////////////////////////////////////
    // Broadcast receiver that handles logout action
    ///////////////////////////////////////////////////////////////////

    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
               // Stops polling before finishing, so no poll fires for a finished activity.
               cleanUpResourcesForLogout();
               finish();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////
    // Actions methods
    ///////////////////////////////////////////////////////////////////

    // Handles the back button being clicked
    public void backButtonClicked(View view) {

        // Cancels the pending poll before finishing; the reversed slide animations mirror the
        // forward transitions.
        cleanUpResources();

        finish();
        overridePendingTransition(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
    }

    // Handles the logout button being clicked
    public void logoutButtonClicked(View view) {

        logout();
    }

    // Handles the notification icon being clicked
    public void notificationButtonClicked(View view) {

        // Create a new notification manager
        NotificationManager notificationManager = new NotificationManager(this);

        // Retrieve the global notification manager
        Global appGlobalState = ((Global) getApplicationContext());
        NotificationManager globalNotificationManager = appGlobalState.getNotificationManager();

        // Display the global notification manager
        notificationManager.displayNotification(globalNotificationManager);
    }
}
