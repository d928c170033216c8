/*
 * Covers the session from first start to logout against poolService, with accounts chosen by user
 * name: "owner" has three pools, "single" has one, and "empty" has none. openList and openConsole
 * bring an account to the pool list or into a pool's console, and waitFor, nextStarted, launch and
 * finishTo follow each step as the app starts activities and shows alerts. Credentials are checked
 * in DatabaseManager and through EncryptionHelper after login, auto-login and logout. Stopping
 * poolService shows the connection-failure codes, and logging out via LogoutService, or through
 * the buttons, shows what becomes of screens that still hold the old token.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.activities.global.MainActivity;
import com.briveno.aquaconnect.activities.list.UnitListActivity;
import com.briveno.aquaconnect.activities.login.AutoLoginActivity;
import com.briveno.aquaconnect.activities.login.LoginActivity;
import com.briveno.aquaconnect.database.DatabaseManager;
import com.briveno.aquaconnect.database.EncryptionHelper;
import com.briveno.aquaconnect.services.logout.LogoutService;
import com.briveno.aquaconnect.services.logout.LogoutServiceRequest;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start, log in, auto-login, forgot password, pool list, open a pool, log out, session closed. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppFlow {

    @Test
    public void startOpensLoginWithoutSavedLoginAndAutoLoginWithOne() throws Exception {
        // With nothing saved the start leads to the login screen, and the notification manager is
        // already in place.
        LoginActivity login = start(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btnConnect));
        assertNotNull(global.getNotificationManager());

        // Opening the owner's list saves a login, so the next start goes to auto-login.
        openList("owner");
        start(AutoLoginActivity.class);
    }

    @Test
    public void emptyFieldsShowTheFieldErrorAndSendNothing() {
        // An empty password is caught on the screen: only the password field gets the
        // required-field error, no dialog appears and the screen stays.
        LoginActivity login = typeLogin("owner", "");
        EditText password = login.findViewById(R.id.editPassword);
        assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
        assertNull(((EditText) login.findViewById(R.id.editUsername)).getError());
        assertFalse(login.isFinishing());
        assertNull(alertMessage());
    }

    @Test
    public void wrongPasswordShowsTheServiceErrorAndStays() throws Exception {
        LoginActivity login = typeLogin("owner", "nope");
        // The service's refusal arrives as an alert with LoginErrorCode=1, and no account is
        // stored.
        waitFor(() -> alertMessage() != null);
        assertTrue(alertMessage().contains("The user name or password is incorrect."));
        assertTrue(alertMessage().contains("(LoginErrorCode=1)"));
        assertFalse(login.isFinishing());
        assertNull(global.getAccountManager().getAccount());
    }

    @Test
    public void loginWithoutTheServiceSaysTheConnectionFailed() throws Exception {
        poolService.stop();
        LoginActivity login = typeLogin("owner", "secret");
        waitFor(() -> alertMessage() != null);
        // With the service stopped, the alert ends with LoginErrorCode=4.
        assertTrue(alertMessage().endsWith("(LoginErrorCode=4)"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightLoginSavesEncryptedCredentialsAndOpensThePoolList() throws Exception {
        LoginActivity login = typeLogin("owner", "secret");
        // A successful login ends the screen with RESULT_OK, after the account, its token and its
        // three units are loaded.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", global.getAccountManager().getAccount().getAccountID());
        assertNotNull(global.getAccountManager().getAccount().getToken());
        assertEquals(3, global.getAccountManager().numberOfUnits());

        DatabaseManager database = new DatabaseManager(login);
        String savedUser = database.getPropertyValue(DatabaseManager.PROPERTY_NAME_USERNAME);
        // The saved user name differs from the typed "owner", while the saved password only turns
        // back into "secret" through EncryptionHelper.decrypt.
        assertNotEquals("owner", savedUser);
        assertEquals("secret", new EncryptionHelper().decrypt(database.getPropertyValue(DatabaseManager.PROPERTY_NAME_PASSWORD)));

        // Returning the result to main is what leads on to the pool list.
        finishTo(login, main);
        launch(UnitListActivity.class);
    }

    @Test
    public void autoLoginWithSavedCredentialsOpensThePoolList() throws Exception {
        openList("single");
        // the one-pool list opens its console by itself: let that settle before the app starts again
        waitFor(() -> shadowOf(global).peekNextStartedActivity() != null);
        // The saved "single" credentials let auto-login finish with RESULT_OK and go on to the
        // pool list.
        AutoLoginActivity autoLogin = start(AutoLoginActivity.class);
        waitFor(autoLogin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(autoLogin).getResultCode());
        finishTo(autoLogin, main);
        launch(UnitListActivity.class);
    }

    @Test
    public void refusedAutoLoginClearsTheCredentialsAndReturnsToLogin() throws Exception {
        openList("owner");
        // Caches "owner" with "changed" as the credential, so the following auto-login is refused.
        new EncryptionHelper().cacheAccountUsername(global, "owner", "changed");
        start(AutoLoginActivity.class);
        waitFor(() -> shadowOf(global).peekNextStartedActivity() != null);

        // The refusal restarts MainActivity and clears the cached account, and the new start goes
        // to the login screen.
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(new EncryptionHelper().getCachedAccount(global));
        start(LoginActivity.class);
    }

    @Test
    public void forgotPasswordOpensThePageInTheBrowser() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btnForgotPassword).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Forgot password hands FORGOT_PASSWORD_URL to a VIEW intent instead of opening an in-app
        // screen.
        assertEquals(WebServiceHelper.FORGOT_PASSWORD_URL, browser.getDataString());
    }

    @Test
    public void poolListShowsTheAccountsPoolsInTheServicesOrder() throws Exception {
        UnitListActivity list = openList("owner");
        waitFor(() -> list.getListAdapter() != null);
        ListView rows = list.getListView();
        // The rows appear only once the adapter is set, and their order matches the service's:
        // Backyard Pool, Lake House, Community Pool.
        waitFor(() -> rows.getChildCount() == 3);
        String[] names = { "Backyard Pool", "Lake House", "Community Pool" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.textUnitName)).getText().toString());
        }
    }

    @Test
    public void poolListOfAnAccountWithoutPoolsSaysSo() throws Exception {
        openList("empty");
        waitFor(() -> alertMessage() != null);
        // An account with no pools gets a dialog instead of an empty list.
        assertEquals("There are currently no pools to display.", alertMessage());
    }

    @Test
    public void tappingAPoolFetchesItsStatusAndOpensTheConsole() throws Exception {
        ConsoleActivity console = openConsole("owner", 1);
        // Position 1 of the owner list is Lake House, and its status reply fills both the unit and
        // its details before the console shows the name.
        assertEquals("Lake House", global.getUnit().getFacilityName());
        assertEquals("Pool and Spa DE", global.getUnitDetails().getPoolSpaSetup());
        assertEquals("Lake House", ((TextView) console.findViewById(R.id.textPoolName)).getText().toString());
    }

    @Test
    public void aPoolWhoseStatusCannotBeFetchedSaysSo() throws Exception {
        UnitListActivity list = openList("owner");
        waitFor(() -> list.getListAdapter() != null);
        ListView rows = list.getListView();
        waitFor(() -> rows.getChildCount() > 0);
        // Stopping the service after the rows are shown makes only the status fetch fail: the
        // alert ends with UnitListingErrorCode=50 and no activity starts.
        poolService.stop();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor(() -> alertMessage() != null);
        assertTrue(alertMessage().endsWith("(UnitListingErrorCode=50)"));
        assertNull(shadowOf(global).peekNextStartedActivity());
    }

    @Test
    public void theOnlyPoolOpensAtOnce() throws Exception {
        openConsole("single", -1);
        // The single account's only pool is opened without a tap on the list.
        assertEquals("Backyard Pool", global.getUnit().getFacilityName());
    }

    @Test
    public void logoutFromTheConsoleClearsCredentialsClosesTheScreensAndEndsTheSession() throws Exception {
        UnitListActivity list = openList("owner");
        waitFor(() -> list.getListAdapter() != null);
        ListView rows = list.getListView();
        waitFor(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The tap starts the console, which launch then builds so its logout button can be used.
        waitFor(() -> shadowOf(global).peekNextStartedActivity() != null);
        ConsoleActivity console = launch(ConsoleActivity.class);

        console.findViewById(R.id.btnLogout).performClick();
        waitFor(console::isFinishing);
        // Logout from the console also finishes the pool list below it, then restarts MainActivity
        // and clears the cached account.
        assertTrue(list.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(new EncryptionHelper().getCachedAccount(global));

        // the old token is refused now: a screen that still uses it is told the session closed
        launchListWithTheOldToken();
    }

    @Test
    public void logoutFromThePoolListReturnsToTheStart() throws Exception {
        UnitListActivity list = openList("owner");
        waitFor(() -> list.getListAdapter() != null);
        list.findViewById(R.id.btnLogout).performClick();
        waitFor(list::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout from the list removes the saved user name from the database as well.
        assertNull(new DatabaseManager(global).getPropertyValue(DatabaseManager.PROPERTY_NAME_USERNAME));
    }

    @Test
    public void aClosedSessionLogsOutAndSaysSo() throws Exception {
        ConsoleActivity console = openConsole("single", -1);
        LogoutServiceRequest request = new LogoutServiceRequest();
        request.setToken(global.getAccountManager().getAccount().getToken());
        request.setAccountID(global.getAccountManager().getAccount().getAccountID());
        // Logs the session out directly through the service, so the app learns of it only from its
        // next reply.
        new LogoutService().callLogoutService(request);

        // Advances the main looper's clock by a second so delayed work already scheduled there can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(console::isFinishing);
        // A closed session finishes the console with this message and clears the cached account.
        assertEquals("Your session with the remote service has been closed.\n\nPlease log back in.", alertMessage());
        assertNull(new EncryptionHelper().getCachedAccount(global));
    }

    private void launchListWithTheOldToken() throws Exception {
        nextStarted();
        // A new list built with the old token is told the session closed and finishes.
        UnitListActivity again = Robolectric.buildActivity(UnitListActivity.class).setup().get();
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("Your session"));
        assertTrue(again.isFinishing());
    }
}
