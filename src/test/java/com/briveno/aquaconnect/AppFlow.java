package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.activities.global.MainActivity;
import com.briveno.aquaconnect.activities.heater.HeaterActivity;
import com.briveno.aquaconnect.activities.list.UnitListActivity;
import com.briveno.aquaconnect.activities.login.LoginActivity;
import com.briveno.aquaconnect.activities.misc.AlertViewManager;
import com.briveno.aquaconnect.services.global.Global;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.unit_status.UnitStatusService;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceDelegate;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceRequest;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceResponse;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import poolservice.PoolService;

/**
 * Drives the app as a user does, from MainActivity on, against a fresh pool service stand-in for
 * each test.
 */
public abstract class AppFlow {
    protected PoolService poolService;
    protected Global global;
    protected MainActivity main;
    protected ConsoleActivity console;
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startPoolService() throws Exception {
        poolService = new PoolService(WebServiceHelper.WEB_SERVICE_END_POINT);
        global = (Global) RuntimeEnvironment.getApplication();
        // the shared alert outlives each test's screens; a new test starts without one
        ReflectionHelpers.setStaticField(AlertViewManager.class, "sharedInstance", null);
    }

    @After
    public void stopPoolService() {
        poolService.stop();
    }

    /** Idles the main looper, where the service replies arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Counts the status replies that a console hands on to its listeners. */
    public static class Replies implements UnitStatusServiceDelegate {
        int count;

        public void unitStatusServiceFailed(UnitStatusService service, UnitStatusServiceResponse response) {
            count++;
        }

        public void unitStatusServiceDidFinishLoading(UnitStatusService service, UnitStatusServiceResponse response) {
            count++;
        }
    }

    /** Lets the console's one-second poll run and waits for its reply. */
    public static void poll(ConsoleActivity console) throws InterruptedException {
        Replies replies = new Replies();
        console.addUnitStatusListener(replies);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> replies.count > 0);
        console.removeUnitStatusListener(replies);
    }

    /** Lets three seconds of the console's clock pass, with time for the replies, and counts those that come. */
    public static int repliesOverThreeSeconds(ConsoleActivity console) throws InterruptedException {
        Replies replies = new Replies();
        console.addUnitStatusListener(replies);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return replies.count;
    }

    /** Whether the open console still hands its status replies to the given screen. */
    protected boolean listensToConsole(Activity screen) {
        return ((List<?>) ReflectionHelpers.getField(console, "unitStatusListenerList")).contains(screen);
    }

    /** Asks the stand-in for the open pool's status, as another phone would, until it meets the condition. */
    protected UnitDetails standInStatus(Predicate<UnitDetails> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            UnitStatusServiceRequest request = new UnitStatusServiceRequest();
            request.setToken(global.getAccountManager().getAccount().getToken());
            request.setAccountID(global.getAccountManager().getAccount().getAccountID());
            request.setUnitID(global.getUnit().getUnitID());
            UnitDetails[] status = new UnitDetails[1];
            new UnitStatusService(new UnitStatusServiceDelegate() {
                public void unitStatusServiceFailed(UnitStatusService service, UnitStatusServiceResponse response) {
                }

                public void unitStatusServiceDidFinishLoading(UnitStatusService service, UnitStatusServiceResponse response) {
                    status[0] = response.getUnitDetails();
                }
            }).callUnitStatusService(request);
            waitFor(() -> status[0] != null);
            if (condition.test(status[0])) {
                return status[0];
            }
            assertTrue("stand-in never got there", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the screen that the app started last, which must be of the given class. */
    public <T extends Activity> T launch(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** Lets the system destroy a screen that was left or closed itself. */
    public void destroy(Activity screen) {
        screens.remove(screen).pause().stop().destroy();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void finishTo(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static boolean hasBackground(View view, int drawable) {
        return view.getBackground().getConstantState().equals(view.getResources().getDrawable(drawable).getConstantState());
    }

    public static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || alert instanceof ProgressDialog || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    protected <T extends Activity> T start(Class<T> firstScreen) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return launch(firstScreen);
    }

    protected LoginActivity typeLogin(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnConnect).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the pool list that MainActivity starts. */
    protected UnitListActivity openList(String user) throws InterruptedException {
        LoginActivity login = typeLogin(user, "secret");
        waitFor(login::isFinishing);
        finishTo(login, main);
        return launch(UnitListActivity.class);
    }

    /** Taps the given row of the account's pool list (none for a single pool) and opens its console. */
    protected ConsoleActivity openConsole(String user, int row) throws InterruptedException {
        UnitListActivity list = openList(user);
        if (row >= 0) {
            waitFor(() -> list.getListAdapter() != null);
            ListView rows = list.getListView();
            waitFor(() -> rows.getChildCount() > row);
            rows.performItemClick(rows.getChildAt(row), row, row);
        }
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        console = launch(ConsoleActivity.class);
        return console;
    }

    /** Opens the console of the pool in the given list row and taps its Heater Control row. */
    protected HeaterActivity openHeaters(String user, int row) throws InterruptedException {
        openConsole(user, row).getListView().getChildAt(0).performClick();
        return launch(HeaterActivity.class);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
