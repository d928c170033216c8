/*
 * Drives the heater screens through an AppFlow session and checks what the user sees and what
 * reaches the pool service. The small helpers here idle the main looper after each action so that
 * posted work has run before anything is read. heatersListStepCancelAndSetWithTheFilterWarning and
 * typedTemperaturesAreCheckedSentAndShown share one thread: stepping or typing changes only the
 * shown value, Set sends it, and the filter warning appears until its skip box is ticked. Results
 * are confirmed twice, by the alert text and by the status that standInStatus reports for heater
 * 1.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.activities.heater.HeaterActivity;
import com.briveno.aquaconnect.activities.heater.TemperatureActivity;
import com.briveno.aquaconnect.activities.menu.MenuActivity;
import com.briveno.aquaconnect.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The heater screen and typing a temperature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HeaterJobsTest extends AppFlow {
    /**
     * Idles the main looper first so the list has laid out rows for the latest adapter data,
     * otherwise getChildAt can return a stale row or null.
     */
    static View heaterRow(HeaterActivity heaters, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return heaters.getListView().getChildAt(position);
    }

    /**
     * The idle after the click lets anything the click posted to the main looper run before the
     * caller asserts.
     */
    static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the most recently shown dialog, so it depends on that dialog still being
     * the latest one.
     */
    static void clickAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heatersListStepCancelAndSetWithTheFilterWarning() throws Exception {
        HeaterActivity heaters = openHeaters("single", -1);
        ListView list = heaters.getListView();
        assertEquals(3, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        // Row order is Heater 1, Heater 2, Solar, and the Solar row has an empty status and a
        // starred unit.
        String[][] expected = { { "Heater 1", "Auto", "82", "°F" }, { "Heater 2", "Off", "80", "°F" }, { "Solar", "", "84", "°F*" } };
        // Only Heater 1, whose status is Auto, gets the green indicator; the two others are grey.
        int[] lights = { R.drawable.img_light_green, R.drawable.img_light_grey, R.drawable.img_light_grey };
        for (int i = 0; i < expected.length; i++) {
            View row = heaterRow(heaters, i);
            assertTrue(hasBackground(row.findViewById(R.id.imgHeaterRowIndicator), lights[i]));
            assertEquals(expected[i][0], text(row, R.id.textHeaterRowTitle));
            assertEquals(expected[i][1], text(row, R.id.textHeaterRowStatus));
            assertEquals(expected[i][2], text(row, R.id.textHeaterRowTempValue));
            assertEquals(expected[i][3], text(row, R.id.textHeaterRowTempUnit));
        }
        assertEquals("Set Pool Temperatures", text(heaters.getWindow().getDecorView(), R.id.textHeaterTitle));

        click(heaters, R.id.btnPlus);
        click(heaters, R.id.btnPlus);
        click(heaters, R.id.btnMinus);
        // Starting from 82, plus, plus, minus gives 83, and only the row changes because nothing
        // has been sent yet.
        assertEquals("83", text(heaterRow(heaters, 0), R.id.textHeaterRowTempValue));
        click(heaters, R.id.btnCancel);
        // Cancel throws away the unsent steps and brings back the stored 82.
        assertEquals("82", text(heaterRow(heaters, 0), R.id.textHeaterRowTempValue));

        click(heaters, R.id.btnPlus);
        click(heaters, R.id.btnSet);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your temperature change will not take effect until your pool filter is running.",
                shadowOf(warning).getMessage().toString());
        ((CheckBox) warning.findViewById(R.id.skip)).setChecked(true);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Temperature change request has been sent.".equals(alertMessage()));
        // The request counts as done only once the reported pool set point for heater 1 is 83.
        standInStatus(status -> status.getHeater1().getHeaterPoolSet() == 83);
        assertEquals("N", new DatabaseManager(heaters).getPropertyValue(DatabaseManager.PROPERTY_NAME_TEMPERATURE));

        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // The baseline is now the sent 83, so one plus gives 84.
        click(heaters, R.id.btnPlus);
        click(heaters, R.id.btnSet); // no warning this time
        waitFor(() -> "Temperature change request has been sent.".equals(alertMessage()));
        standInStatus(status -> status.getHeater1().getHeaterPoolSet() == 84);

        click(heaters, R.id.btnBack);
        destroy(heaters);
        // Once destroyed, the screen is no longer among the console's listeners.
        assertFalse(listensToConsole(heaters));
    }

    @Test
    public void dualEquipmentTogglesBetweenPoolAndSpaHeaters() throws Exception {
        HeaterActivity heaters = openHeaters("owner", 1);
        // The "owner" pool at position 1 has both pool and spa heaters, so the pool/spa toggle is
        // visible and the pool side lists two rows in °C.
        assertEquals(View.VISIBLE, heaters.findViewById(R.id.formDualEquipment).getVisibility());
        assertEquals(2, heaters.getListView().getCount());
        assertEquals("Heater 2", text(heaterRow(heaters, 0), R.id.textHeaterRowTitle));
        assertEquals("°C", text(heaterRow(heaters, 0), R.id.textHeaterRowTempUnit));

        click(heaters, R.id.btnSpa);
        // After the switch the title names the spa, and the single row is Heater 1 at 38.
        assertEquals("Set Spa Temperatures", text(heaters.getWindow().getDecorView(), R.id.textHeaterTitle));
        assertEquals(1, heaters.getListView().getCount());
        assertEquals("Heater 1", text(heaterRow(heaters, 0), R.id.textHeaterRowTitle));
        assertEquals("38", text(heaterRow(heaters, 0), R.id.textHeaterRowTempValue));
    }

    @Test
    public void helpSlidesInAndCloses() throws Exception {
        HeaterActivity heaters = openHeaters("single", -1);
        View help = heaters.findViewById(R.id.formHelp);
        ViewGroup buttons = heaters.findViewById(R.id.formButton);
        // The help button is the last child of the button bar, and the help panel's second child
        // closes it again.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        ((ViewGroup) help).getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, help.getVisibility());
    }

    @Test
    public void heaterControlOfAPoolWithoutSetTemperatureOpensTheMenu() throws Exception {
        ConsoleActivity console = openConsole("owner", 2);
        // Position 2 of the owner list is a pool without a set temperature, so tapping the first
        // console row opens the controller menu instead of the heater screen.
        console.getListView().getChildAt(0).performClick();
        launch(MenuActivity.class);
    }

    @Test
    public void typedTemperaturesAreCheckedSentAndShown() throws Exception {
        HeaterActivity heaters = openHeaters("single", -1);
        heaterRow(heaters, 0).findViewById(R.id.formTemperatureRow).performClick();
        TemperatureActivity keypad = launch(TemperatureActivity.class);
        assertEquals("Heater 1", text(keypad.getWindow().getDecorView(), R.id.textTempHeater));
        assertEquals("82", text(keypad.getWindow().getDecorView(), R.id.textTempValue));

        // X clears the field, so the keypad holds "60"; Set rejects it against the 65°F minimum
        // and keeps the keypad open.
        click(keypad, R.id.btnX);
        click(keypad, R.id.btn6);
        click(keypad, R.id.btn0);
        click(keypad, R.id.btnSet);
        assertEquals("The minimum set temperature is 65°F.\n\nChange the temperature to a valid value.", alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);

        click(keypad, R.id.btn9); // "609" keeps its last three digits and drops the hundreds: 9
        assertEquals("9", text(keypad.getWindow().getDecorView(), R.id.textTempValue));
        // "9" followed by "0" makes 90; the first Set from the keypad still shows the filter
        // warning.
        click(keypad, R.id.btn0);
        click(keypad, R.id.btnSet);
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.skip)).setChecked(true);
        clickAlert(AlertDialog.BUTTON_POSITIVE); // the filter warning
        waitFor(() -> "Temperature change request has been sent.".equals(alertMessage()));
        standInStatus(status -> status.getHeater1().getHeaterPoolSet() == 90);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // Confirming the sent alert closes the keypad, and a console poll then carries 90 back
        // into the heaters list.
        assertTrue(keypad.isFinishing());
        destroy(keypad);
        assertFalse(listensToConsole(keypad));
        poll(console);
        assertEquals("90", text(heaterRow(heaters, 0), R.id.textHeaterRowTempValue));

        heaterRow(heaters, 0).findViewById(R.id.formTemperatureRow).performClick();
        keypad = launch(TemperatureActivity.class);
        // Off shows the off label instead of a number, and Set sends a set point of 0 with no
        // filter warning because the skip was stored earlier.
        click(keypad, R.id.btnOff);
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.textTempOff).getVisibility());
        click(keypad, R.id.btnSet);
        waitFor(() -> "Temperature change request has been sent.".equals(alertMessage()));
        standInStatus(status -> status.getHeater1().getHeaterPoolSet() == 0);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        poll(console);
        View row = heaterRow(heaters, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textHeaterRowTempOff).getVisibility());
        // The row then shows its off label and the status "Off".
        assertEquals("Off", text(row, R.id.textHeaterRowStatus));
    }
}
