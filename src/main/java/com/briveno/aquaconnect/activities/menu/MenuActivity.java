/*
 * Shows a unit's two-line console display and sends its keypad presses to the remote service.
 * onCreate reads the unit, its details and the status-listener manager from the global menu
 * manager and registers this activity for status pushes. Pushes arrive through the unit-status
 * callbacks, which refresh the display and toggle the notification icon. Each button tap sends a
 * ButtonPressService request carrying the account token, and the service is kept in requestSet
 * until its callback removes it. Holding both arrows together for 3 seconds plays a beep and sends
 * the 20x20 console command. Logout, by button or broadcast, removes the listener and pending
 * requests.
 */
package com.briveno.aquaconnect.activities.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.activities.console.UnitStatusListenerManagerDelegate;
import com.briveno.aquaconnect.activities.misc.AlertViewManager;
import com.briveno.aquaconnect.activities.notification.NotificationManager;
import com.briveno.aquaconnect.services.button_press.ButtonPressService;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceDelegate;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceRequest;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceResponse;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.unit_status.UnitStatusService;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceDelegate;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceResponse;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.HashSet;
import java.util.Set;

public class MenuActivity extends Activity implements ButtonPressServiceDelegate, UnitStatusServiceDelegate {
    
    /**
     * Time in milliseconds. An arrow held this long or longer sends no single press when it is
     * released.
     */
    public static final int UNLOCK_MENU_MIN_TIME =  2500;
    /**
     * Delay in milliseconds between the second arrow going down and the unlock check in
     * processMenuUnlock.
     */
    public static final int UNLOCK_MENU_TIMER =  3000;
    
    private Unit unit;
    private UnitDetails unitDetails;
    private UnitStatusListenerManagerDelegate unitStatusListenerManager;
    private TextView consoleLine1;
    private TextView consoleLine2;
    private Button leftArrowButton;
    private Button rightArrowButton;
    /**
     * Press start times in milliseconds since the epoch. They are reset to 0 on release, and
     * processMenuUnlock treats 0 as "not held".
     */
    private long leftArrowStartedPressTime;
    private long rightArrowStartedPressTime;
    private ImageView notificationIconButton;
    private Handler timerHandler;
    /**
     * The one pending unlock check, kept so that a new two-arrow press can cancel the previous one
     * before posting again.
     */
    private Runnable callForProcessMenuUnlock;
    /**
     * Ensures that onCreate registers the status listener only once for this instance.
     */
    private boolean loadedAtLeastOnce = false;
    Drawable leftImage;
    
    //pending button press requests
    private Set<ButtonPressService> requestSet;
    private SoundPool soundPool;
    private int soundID;
    private LogoutReceiver logoutReceiver;
    
    public MenuActivity() {
        // The Handler is bound to the thread that constructs the activity, so the unlock runnables
        // run on that same thread.
        timerHandler = new Handler();
        requestSet = new HashSet<ButtonPressService>();
    }

    @Override
    protected void onDestroy() {
        // The status listener and pending requests are released first. The receiver registered in
        // onCreate must be unregistered here, or it outlives the activity.
        cleanUpResources();
        soundPool.release();
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach LogoutReceiver.
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver, intentFilter);
        
        setContentView(R.layout.activity_menu);
        
        Global appGlobalState = (Global) this.getApplicationContext();

        //get incoming data values
        unitStatusListenerManager = appGlobalState.getMenuManager().getUnitStatusListenerManager();
        unit = appGlobalState.getMenuManager().getUnit();
        unitDetails = appGlobalState.getMenuManager().getUnitDetails();
    
        // The view is cast to ImageButton but stored as an ImageView, so only ImageView methods
        // such as visibility are used on it.
        notificationIconButton = (ImageButton) findViewById(R.id.btnNotification);
        
        consoleLine1 = (TextView) findViewById(R.id.textLine1);
        consoleLine2 = (TextView) findViewById(R.id.textLine2);
     
        leftArrowButton = (Button) findViewById(R.id.btnLeftArrow);
        leftArrowButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // The rollover background set on ACTION_DOWN is also the signal that the other
                // arrow's down handler checks to tell whether this arrow is being held.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.btn_keypad_arrow_rollover);
                    // The timestamp is recorded before leftArrowButtonClickedDown runs, so that
                    // method can copy it to the other arrow.
                    leftArrowStartedPressTime = System.currentTimeMillis();
                    leftArrowButtonClickedDown();
                }
                else if(event.getAction()==MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.btn_keypad_arrow);
                    leftArrowButtonClicked();
                }
                
                // Consuming the event lets this view receive the ACTION_UP that follows.
                return true;
            }
        });
        
        rightArrowButton = (Button) findViewById(R.id.btnRightArrow);
        rightArrowButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.btn_keypad_arrow_rollover);
                    rightArrowStartedPressTime = System.currentTimeMillis();
                    rightArrowButtonClickedDown();
                }
                else if(event.getAction()==MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.btn_keypad_arrow);
                    rightArrowButtonClicked();
                }
                
                return true;
            }
        });
        
        leftArrowButton.setText("<");
        rightArrowButton.setText(">");
        
        //start listening for status changes
        if(!loadedAtLeastOnce) {
            // Registers for status pushes; cleanUpResources removes the listener on logout or destroy.
            unitStatusListenerManager.addUnitStatusListener(this);
            loadedAtLeastOnce = true;
        }
        
        // Up to 5 sounds can play at once. load() works asynchronously and returns an id that
        // play() uses later.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundID = soundPool.load(this, R.raw.beep, 1);
        
        // Fills the console from the stored details before the first status push arrives.
        updateDisplayConsole();
        
        hideNotificationIcon();
    }

    public void menuButtonClicked(View view) {
        // Each of these three handlers takes the command ID and the rule ID from the matching
        // button in the current unitDetails.
        processClickForCommandID(unitDetails.getMenuButton().getCommandID(), unitDetails.getMenuButton().getCommandRuleID());
    }
    
    public void plusButtonClicked(View view) {
        processClickForCommandID(unitDetails.getPlusButton().getCommandID(), unitDetails.getPlusButton().getCommandRuleID());
    }
    
    public void minusButtonClicked(View view) {
        processClickForCommandID(unitDetails.getMinusButton().getCommandID(), unitDetails.getMinusButton().getCommandRuleID());
    }
    
    private void leftArrowButtonClicked() {
        long currentTime = System.currentTimeMillis();
        // Example: pressed at 10,000 ms and released at 12,000 gives 2,000, which is below 2,500,
        // so the press is sent. Released at 13,000 gives 3,000, so nothing is sent.
        long timeFingerDown = currentTime - leftArrowStartedPressTime;
        // Resetting to 0 makes any pending unlock check fail once this arrow is released.
        leftArrowStartedPressTime = 0;
        
        if(timeFingerDown < UNLOCK_MENU_MIN_TIME) {
            processClickForCommandID(unitDetails.getLeftArrowButton().getCommandID(), unitDetails.getLeftArrowButton().getCommandRuleID());
        }
    }
    
    private void rightArrowButtonClicked() {
        long currentTime = System.currentTimeMillis();
        long timeFingerDown = currentTime - rightArrowStartedPressTime;
        rightArrowStartedPressTime = 0;
        
        if(timeFingerDown < UNLOCK_MENU_MIN_TIME) {
            processClickForCommandID(unitDetails.getRightArrowButton().getCommandID(), unitDetails.getRightArrowButton().getCommandRuleID());
        }
    }
    
    private void leftArrowButtonClickedDown() {
        // see if the other button is pressed, meaning both buttons are touched
        if(rightArrowButton.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.btn_keypad_arrow_rollover).getConstantState())) {
            // Both arrows now share one timestamp, which processMenuUnlock needs to see later.
            rightArrowStartedPressTime = leftArrowStartedPressTime; // make equal. we will check if left || right == 0 in processMenuUnlock()
            
            if (timerHandler != null) {
                // Cancels an earlier unlock check, so only the latest two-arrow press is timed.
                timerHandler.removeCallbacks(callForProcessMenuUnlock);
            }
            
            callForProcessMenuUnlock = new Runnable() {
                public void run() {
                    processMenuUnlock();
                }
            };
            
            // The check runs 3,000 ms later and succeeds only if neither arrow has been released
            // in between.
            timerHandler.postDelayed(callForProcessMenuUnlock, UNLOCK_MENU_TIMER);
        }
    }
    
    private void rightArrowButtonClickedDown() {
        // see if the other button is pressed, meaning both buttons are touched
        if(leftArrowButton.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.btn_keypad_arrow_rollover).getConstantState())) {  //btn_keypad_arrow_rollover -> Button press down's background
            leftArrowStartedPressTime = rightArrowStartedPressTime; // make equal. we will check if left || right == 0 in processMenuUnlock()
            
            if (timerHandler != null) {
                timerHandler.removeCallbacks(callForProcessMenuUnlock);
            }
            
            callForProcessMenuUnlock = new Runnable() {
                public void run() {
                    processMenuUnlock();
                }
            };
            
            timerHandler.postDelayed(callForProcessMenuUnlock, UNLOCK_MENU_TIMER);
        }
    }
    
    private void processMenuUnlock() {
        // Passes only if both timestamps are non-zero and equal, which means both arrows are still
        // held since the press that posted this check. Example: if either arrow is released at
        // 2,000 ms, its time becomes 0 and nothing is sent.
        if(leftArrowStartedPressTime!=0 && rightArrowStartedPressTime!=0 &&
           leftArrowStartedPressTime==rightArrowStartedPressTime && leftArrowStartedPressTime > UNLOCK_MENU_MIN_TIME && leftArrowStartedPressTime > UNLOCK_MENU_MIN_TIME) {
            // Plays the beep once at full volume on both channels, with no loop and at normal
            // rate.
            soundPool.play(soundID, 1, 1, 0, 0, 1);
            processClickForCommandID(unitDetails.getConsole20x20Button().getCommandID(), unitDetails.getConsole20x20Button().getCommandRuleID());
        }
    }
    
    private void processClickForCommandID(String commandID, String commandRuleID) {
        Global appGlobalState = (Global) this.getApplicationContext();

        // send button press service request
        ButtonPressServiceRequest request = new ButtonPressServiceRequest();
        // Every request carries the token and account ID of the global account together with the
        // unit from the menu manager.
        request.setToken(appGlobalState.getAccountManager().getAccount().getToken());
        request.setAccountID(appGlobalState.getAccountManager().getAccount().getAccountID());
        request.setUnitID(unit.getUnitID());
        request.setButtonID(commandID);
        request.setCommandRuleID(commandRuleID);
        
        ButtonPressService service = new ButtonPressService();
        service.setDelegate(this);
        // The service is tracked before it is called, so that its callback can remove it.
        addButtonPress(service);
        service.callButtonPressService(request);
    }
    
    private void addButtonPress(ButtonPressService s) {
        requestSet.add(s);
    }
    
    private void removeButtonPress(ButtonPressService s) {
        requestSet.remove(s);
    }
    
    private void removeAllButtonPressRequests() {
        // Only forgets the tracked services; their callbacks still arrive at this activity.
        requestSet.clear();
    }

    public void logoutButtonClicked(View view) {
        logout();
    }
    
    private void logout() {
        // Local cleanup runs before the global logout takes over.
        cleanUpResources();
        Global appGlobalState = (Global) this.getApplicationContext();
        appGlobalState.logout(this);
    }
    
    public void backButtonClicked(View view) {
        finish();
        // Applies a slide animation to the activity being closed and to the one returning.
        overridePendingTransition(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
    }

    
    /********************
     * CALL BACK FUNCTIONS *
     ********************/
    // UNIT STATUS callbacks

    @Override
    public void unitStatusServiceDidFinishLoading(UnitStatusService service, UnitStatusServiceResponse response) {
        // A push is applied only when it parsed, reports success and carries error code 0.
        // Otherwise the display keeps its old text and the icon is shown.
        if(response.isParsedSuccessfully() && response.isSuccess() && response.getErrorCode()==0) {
            unitDetails = response.getUnitDetails();
            
            updateDisplayConsole();
            
            hideNotificationIcon(); // NOTE: safe to always call this, even if icon already hidden
        }
        else {
            // do not process the resulting unit status
            displayNotificationIcon();
        }
    }
    
    @Override
    public void unitStatusServiceFailed(UnitStatusService service, UnitStatusServiceResponse response) {
        displayNotificationIcon();
    }
    
    private void updateDisplayConsole() {
        consoleLine1.setText(unitDetails.getDisplay1());
        consoleLine2.setText(unitDetails.getDisplay2());
    }

    // BUTTON PRESS callbacks

    @Override
    public void buttonPressServiceDidFinishLoading(ButtonPressService service, ButtonPressServiceResponse response) {
            // The service is untracked whatever the outcome.
            removeButtonPress(service);

    	WebServiceHelper ws = new WebServiceHelper();
    	// Error codes that mean an invalid session produce no alert here.
    	if(ws.doesErrorCodeRepresentInvalidSession(response.getErrorCode())==false) {
    		// An alert is shown when either the success flag is false or the error code is
    		// non-zero.
    		if(!response.isSuccess() || response.getErrorCode()!=0) {
    			String errorMessage = "An error has occurred while sending the command.\n(MenuErrorCode=20)";

    			ErrorManager errorManager = new ErrorManager();
    			errorMessage = errorManager.formatErrorMessage(errorMessage, response.getErrorMessage(), response.getErrorCode());

    			AlertViewManager.displayAlertViewWithTitle(this, "Error", errorMessage);
    		}
    	}

    }
    
    @Override
    public void buttonPressServiceFailed(ButtonPressService service, ButtonPressServiceResponse response) {
            // Removed here as well, so failed requests do not stay in requestSet.
            removeButtonPress(service);
        
        String errorMessage = "A connection to the remote service could not be established to send the button-press.\nConfirm that you have internet access. If the problem persists try back at a later time.\n(MenuErrorCode=50)";
        
        AlertViewManager.displayAlertViewWithTitle(this, "Error", errorMessage);
    }
    
    /********************
     * ERROR functions  *
     ********************/
    private void displayNotificationIcon() {
        notificationIconButton.setVisibility(View.VISIBLE);
    }
    
    private void hideNotificationIcon() {
        // Visibility is changed only when the icon is currently visible.
        if(notificationIconButton.getVisibility() == View.VISIBLE) {
            notificationIconButton.setVisibility(View.INVISIBLE);
        }
    }

    public void notificationButtonClicked(View view) {
        NotificationManager notificationManager = new NotificationManager(this);
        
        Global appGlobalState = (Global) this.getApplicationContext();
        
        // Shows the notifications held by the global notification manager.
        notificationManager.displayNotification(appGlobalState.getNotificationManager());  
    }

    private void cleanUpResources() {
        // stop listening for status changes
        if(unitStatusListenerManager != null) {
            unitStatusListenerManager.removeUnitStatusListener(this);
            // Nulling the field means a second call, such as onDestroy after a logout, skips
            // removing the listener.
            unitStatusListenerManager = null;
        }
        
        // Clears the tracked button-press services.
        removeAllButtonPressRequests();
    }
    
    private void cleanUpResourcesForLogout() {
        // Logout cleanup is the same as the normal cleanUpResources.
        cleanUpResources();
    }
    
    
    //inner class here since we use some functions of MenuActivity
    public class LogoutReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // Also checks the action string itself, in addition to the filter set in onCreate.
            if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
                cleanUpResourcesForLogout();
                // Closes the menu after cleanup; the later onDestroy runs the cleanup again, which
                // then finds no listener to remove.
                finish();
            }
        }
    }
}
