/*
 * Tests the console screen end to end against the pool service that AppFlow starts for each test.
 * row and shows find a list row by its label and check its button's text and background.
 * pressElsewhere sends a ButtonPressService call with the logged-in account's token directly, so
 * the server changes without the console knowing. Each test then lets the console's poll run and
 * checks whether the screen follows the server or keeps a press it has just sent.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.services.button_press.ButtonPressService;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceDelegate;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceResponse;
import com.briveno.aquaconnect.services.button_press.ButtonPressServiceRequest;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;
import com.briveno.aquaconnect.services.global.UnitButton;
import com.briveno.aquaconnect.services.global.UnitDetails;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The console, pressing its buttons, system off, pool/spa/spillover and notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ConsoleJobsTest extends AppFlow {

    /**
     * Rows carry their label in either textControlName or textUnitName; as the order check below
     * shows, the heat-control and Menu rows use the second. No match throws an AssertionError,
     * which fails the test.
     */
    static View row(ConsoleActivity console, String name) {
        ListView rows = console.getListView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.textControlName);
            if (label == null) {
                label = rows.getChildAt(i).findViewById(R.id.textUnitName);
            }
            if (label.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Both the text and the background drawable must match; a green ON and a grey ON count as
     * different.
     */
    static boolean shows(View row, String text, int background) {
        Button button = row.findViewById(R.id.btnControl);
        return button.getText().toString().equals(text) && hasBackground(button, background);
    }

    /** Presses a button on the stand-in as another phone would, behind this console's back. */
    void pressElsewhere(String commandID) throws InterruptedException {
        ButtonPressServiceRequest request = new ButtonPressServiceRequest();
        request.setToken(global.getAccountManager().getAccount().getToken());
        request.setAccountID(global.getAccountManager().getAccount().getAccountID());
        request.setUnitID(global.getUnit().getUnitID());
        request.setButtonID(commandID);
        // The press is sent with command rule "0", and only its button ID varies between callers.
        request.setCommandRuleID("0");
        boolean[] done = new boolean[1];
        ButtonPressService service = new ButtonPressService();
        service.setDelegate(new ButtonPressServiceDelegate() {
            public void buttonPressServiceDidFinishLoading(ButtonPressService sender, ButtonPressServiceResponse response) {
                // Only a parsed reply sets the flag. A failed call does nothing, so waitFor
                // asserts a timeout after ten seconds.
                done[0] = response.isParsedSuccessfully();
            }

            public void buttonPressServiceFailed(ButtonPressService sender, ButtonPressServiceResponse response) {
            }
        });
        service.callButtonPressService(request);
        waitFor(() -> done[0]);
    }

    @Test
    public void consoleShowsThePoolItsDisplayTemperatureAndButtonsAndPolls() throws Exception {
        // Row -1 skips the list tap, because an account with one pool goes straight to its
        // console.
        ConsoleActivity console = openConsole("single", -1);
        assertEquals("Backyard Pool", text(console.getWindow().getDecorView(), R.id.textPoolName));
        assertEquals("Pool Temp 78F", text(console.getWindow().getDecorView(), R.id.textLine1));
        assertEquals("Air Temp 70F", text(console.getWindow().getDecorView(), R.id.textLine2));
        assertEquals("Current Pool Temp: 78°F", text(console.getWindow().getDecorView(), R.id.textTemperature));

        ListView rows = console.getListView();
        String[] names = { "Pool Heat Control", "Filter", "Aux1", "Lights", "Heater1", "Heater2", "Menu", "System Off" };
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            // Rows 0 and 6, the heat-control and Menu rows, keep their label in textUnitName; the
            // other six use textControlName.
            View label = rows.getChildAt(i).findViewById(i == 0 || i == 6 ? R.id.textUnitName : R.id.textControlName);
            assertEquals(names[i], ((TextView) label).getText().toString());
        }
        assertTrue(shows(row(console, "Filter"), "OFF", R.drawable.btn_control_grey));
        assertTrue(shows(row(console, "Lights"), "ON", R.drawable.btn_control_green));
        assertTrue(shows(row(console, "Heater1"), "AUTO", R.drawable.btn_control_green));
        assertTrue(shows(row(console, "Heater2"), "OFF", R.drawable.btn_control_grey));

        pressElsewhere("20"); // the controller's Menu key changes display line 2
        // The console learns of the other phone's Menu key only through its own poll.
        poll(console);
        assertEquals("Key pressed: Menu", text(console.getWindow().getDecorView(), R.id.textLine2));

        // left with the phone's back key while a poll is out, the console takes that reply and polls no more;
        // that reply may come at any point from here, so it is counted from before the poll goes out
        Replies replies = new Replies();
        console.addUnitStatusListener(replies);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        console.onBackPressed();
        destroy(console);
        // Exactly one reply is expected in total, the one already out when back was pressed; any
        // later poll would push the sum above 1.
        assertEquals(1, replies.count + repliesOverThreeSeconds(console));
    }

    @Test
    public void aPressedButtonFlipsAtOnceAndHoldsUntilReleased() throws Exception {
        ConsoleActivity console = openConsole("single", -1);
        row(console, "Filter").findViewById(R.id.btnControl).performClick();
        // The button flips as soon as it is clicked, before the server replies.
        assertTrue(shows(row(console, "Filter"), "ON", R.drawable.btn_control_green));

        standInStatus(status -> status.getFilterButton().isButtonStatusOn()); // the press reached the stand-in
        pressElsewhere("10"); // and someone turns the filter off again there
        // The server says OFF, yet the row still shows ON, because the console holds its own press
        // and ignores polled state for that button.
        poll(console);
        assertTrue(shows(row(console, "Filter"), "ON", R.drawable.btn_control_green));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the press is released
        poll(console);
        // Once the hold ends, the next poll shows the server's OFF.
        assertTrue(shows(row(console, "Filter"), "OFF", R.drawable.btn_control_grey));
    }

    @Test
    public void systemOffAsksFirstAndSendsThePressOnYes() throws Exception {
        ConsoleActivity console = openConsole("single", -1);
        row(console, "System Off").findViewById(R.id.btnControl).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("System Off will shut down all pool functions!\n\nAre you sure?", shadowOf(question).getMessage().toString());
        // No must neither flip the row nor send a press.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(row(console, "System Off"), "OFF", R.drawable.btn_control_grey));

        row(console, "System Off").findViewById(R.id.btnControl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(row(console, "System Off"), "ON", R.drawable.btn_control_green));
        // one press in all: had No sent one too, the two would have cancelled out
        standInStatus(status -> lastButton(status).isButtonStatusOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        poll(console);
        // After the hold has ended, the polled state agrees with the press, so the row stays ON.
        assertTrue(shows(row(console, "System Off"), "ON", R.drawable.btn_control_green));

        row(console, "System Off").findViewById(R.id.btnControl).performClick();
        question = ShadowAlertDialog.getLatestAlertDialog();
        // Once the system is off, the same button asks the opposite question, and Yes flips the
        // row back to OFF.
        assertEquals("Do you want to turn the system on?", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(row(console, "System Off"), "OFF", R.drawable.btn_control_grey));
        standInStatus(status -> lastButton(status).isButtonStatusOff());
    }

    static UnitButton lastButton(UnitDetails status) {
        // The test treats System Off as the last button in the list. An empty list would give
        // index -1 and throw.
        return status.getButtonList().get(status.getButtonList().size() - 1);
    }

    static Button modeButton(ConsoleActivity console, int tag) {
        // The int is boxed, and findViewWithTag compares tags with equals, so this matches a view
        // whose tag is an Integer of the same value. Tag 1001 is pool and 1002 is spa, as the mode
        // test shows. A missing tag returns null.
        return ((ViewGroup) console.findViewById(R.id.formControl)).findViewWithTag(tag);
    }

    @Test
    public void choosingAModeSendsItsPressesAndFollowsWithTemperatureAndHeatControl() throws Exception {
        ConsoleActivity console = openConsole("single", -1);
        assertTrue(modeButton(console, 1001).isSelected());

        modeButton(console, 1002).performClick(); // pool -> spa: one press
        // The temperature line switches to the chosen body at once, before any reply.
        assertEquals("Current Spa Temp: 99°F", text(console.getWindow().getDecorView(), R.id.textTemperature));
        // The list is rebuilt for the new mode, so the test waits for a first row before reading
        // its label.
        waitFor(() -> console.getListView().getChildCount() > 0);
        assertEquals("Spa Heat Control", text(console.getListView().getChildAt(0), R.id.textUnitName));
        standInStatus(status -> status.determinePoolSpaSpilloverMode() == PoolSpaSpilloverModeEnum.SPA);
        // Five seconds lets the held mode presses end, so the poll reports the server's mode
        // rather than the held one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        poll(console);
        assertTrue(modeButton(console, 1002).isSelected());

        modeButton(console, 1001).performClick(); // spa -> pool: two presses, through spillover
        assertEquals("Current Pool Temp: 78°F", text(console.getWindow().getDecorView(), R.id.textTemperature));
        standInStatus(status -> status.determinePoolSpaSpilloverMode() == PoolSpaSpilloverModeEnum.POOL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        poll(console);
        assertTrue(modeButton(console, 1001).isSelected());
        assertEquals("Pool Heat Control", text(console.getListView().getChildAt(0), R.id.textUnitName));
    }

    @Test
    public void failedPollsFillTheNotificationHistoryOfTen() throws Exception {
        ConsoleActivity console = openConsole("single", -1);
        View icon = console.findViewById(R.id.btnNotification);
        assertEquals(View.INVISIBLE, icon.getVisibility());

        // With the service stopped, every poll fails and adds a Communication Error message.
        poolService.stop();
        // Twelve failures exceed the history's limit of ten, so the count below also shows that
        // the oldest messages are dropped.
        for (int i = 0; i < 12; i++) {
            poll(console);
        }
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        Dialog history = ShadowDialog.getLatestDialog();
        String messages = text(history.getWindow().getDecorView(), R.id.textNotificationMsg);
        // Each occurrence of the marker adds one piece to the split, so ten messages followed by
        // more text give eleven pieces.
        assertEquals(10, messages.split("Title:Communication Error").length - 1);
        history.findViewById(R.id.btnClear).performClick();
        assertEquals("There are no status messages.", text(history.getWindow().getDecorView(), R.id.textNotificationMsg));
        history.findViewById(R.id.btnClose).performClick();
        assertTrue(!history.isShowing());
    }
}
