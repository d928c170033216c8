/*
 * Application-wide state store that keeps the device's smallest width, the account manager, the
 * notification, menu, heater and temperature managers, and the currently selected unit with its
 * details. Other code sets and reads each of these through plain accessors. logout ends the
 * session in a fixed order: it clears stored credentials, sends a logout request for the current
 * account, broadcasts a logout action and then restarts the login activity.
 */
package com.briveno.aquaconnect.services.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.briveno.aquaconnect.activities.global.MainActivity;
import com.briveno.aquaconnect.activities.heater.HeaterManager;
import com.briveno.aquaconnect.activities.heater.TemperatureManager;
import com.briveno.aquaconnect.activities.menu.MenuManager;
import com.briveno.aquaconnect.activities.notification.NotificationManager;
import com.briveno.aquaconnect.database.DatabaseManager;
import com.briveno.aquaconnect.services.logout.LogoutService;
import com.briveno.aquaconnect.services.logout.LogoutServiceRequest;

public class Global extends Application {

    private float deviceSmallestWidth;
    
    private AccountManager accountManager;
    private NotificationManager notificationManager;
    private Unit unit;
    private UnitDetails unitDetails;

    private MenuManager menuManager;
    private HeaterManager heaterManager;
    private TemperatureManager temperatureManager;

    
    
    public float getDeviceSmallestWidth(){
        return deviceSmallestWidth;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Unit getUnit() {
        return unit;
    }

    public UnitDetails getUnitDetails() {
        return unitDetails;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public HeaterManager getHeaterManager() {
        return heaterManager;
    }

    public TemperatureManager getTemperatureManager() {
        return temperatureManager;
    }


    public void setDeviceSmallestWidth(float deviceSmallestWidth){this.deviceSmallestWidth=deviceSmallestWidth;}

    public void setAccountManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setUnitDetails(UnitDetails unitDetails) {
        this.unitDetails = unitDetails;
    }

    public void setMenuManager(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    public void setHeaterManager(HeaterManager heaterManager) {
        this.heaterManager = heaterManager;
    }

    public void setTemperatureManager(TemperatureManager temperatureManager) {
        this.temperatureManager = temperatureManager;
    }

    public void logout(Context activityContext){
        // stored user name and password should be cleared

        try {
            // Storage errors are swallowed so that a database failure never stops the logout
            // request, broadcast and navigation below. The displaySetTemperatureMessage flag is
            // reset to "Y" for whoever logs in next.
            DatabaseManager databaseManager = new DatabaseManager(Global.this);
            databaseManager.setPropertyValue("username", null);
            databaseManager.setPropertyValue("password", null);
            databaseManager.setPropertyValue("displaySetTemperatureMessage", "Y");
        } catch (Exception e) {
            // ignore errors
        }

        // call logout service and return back to login

        LogoutService logoutService = new LogoutService();
        LogoutServiceRequest logoutServiceRequest = new LogoutServiceRequest();
        // Requires accountManager and its account to be set; the account ID and token identify the
        // session to end.
        logoutServiceRequest.setAccountID(accountManager.getAccount().getAccountID());
        logoutServiceRequest.setToken(accountManager.getAccount().getToken());

        // execute logout service — no need for delegate.
        logoutService.callLogoutService(logoutServiceRequest);

        // now send global logged out broadcast message.

        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        // Any receiver registered for this action is told of the logout; it is sent before the
        // login activity is started.
        sendBroadcast(intent);

        // start login activity

        Intent loginIntent = new Intent(Global.this, MainActivity.class);

        // CLEAR_TOP finishes any activities above an existing MainActivity in its task. NEW_TASK
        // is required because this starts an activity from the Application context rather than
        // from an Activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(loginIntent);

    }
}
