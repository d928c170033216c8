/*
 * Checks the limits of the heater screen and the keypad without a full send cycle. step clicks
 * plus or minus a given number of times and reads the first row, returning "off" when the off
 * label is showing. The Fahrenheit tests use the "single" pool (heater 1 at 82°F), and the Celsius
 * tests use the owner's pool at position 1 (heater 2 at 27°C). Reply handling is tested by handing
 * a parsed response straight to HeaterActivity.setTemperatureServiceDidFinishLoading, and the
 * dual-equipment fallback by installing a new HeaterManager before each screen is built.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.briveno.aquaconnect.activities.console.ConsoleActivity;
import com.briveno.aquaconnect.activities.heater.HeaterActivity;
import com.briveno.aquaconnect.activities.heater.HeaterInfo;
import com.briveno.aquaconnect.activities.heater.HeaterManager;
import com.briveno.aquaconnect.activities.heater.TemperatureActivity;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureService;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureServiceRequest;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureServiceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The heater screen's stepping and mode rules, and the keypad's trimming. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HeaterRulesTest extends AppFlow {

    /** Clicks a button the given number of times and reads the first heater's working temperature. */
    private static String step(HeaterActivity heaters, int id, int times) {
        // Idling after each click lets any work the click posted run before the next click, so
        // every step sees the last one's result.
        for (int i = 0; i < times; i++) {
            heaters.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = heaters.getListView().getChildAt(0);
        // An off heater shows its off label rather than a value, so "off" is returned instead of
        // the leftover number.
        return row.findViewById(R.id.textHeaterRowTempOff).getVisibility() == View.VISIBLE ? "off"
                : text(row, R.id.textHeaterRowTempValue);
    }

    @Test
    public void fahrenheitStepsStayWithin65To104OrOff() throws Exception {
        HeaterActivity heaters = openHeaters("single", -1); // heater 1 at 82°F
        // 82 plus 22 reaches 104 exactly, and a further plus stays at the 104 ceiling.
        assertEquals("104", step(heaters, R.id.btnPlus, 22));
        assertEquals("104", step(heaters, R.id.btnPlus, 1));
        // 104 minus 39 is 65, one more minus goes past the floor to off, and a plus from off comes
        // back at 65, not 66.
        assertEquals("65", step(heaters, R.id.btnMinus, 39));
        assertEquals("off", step(heaters, R.id.btnMinus, 1));
        assertEquals("65", step(heaters, R.id.btnPlus, 1));
    }

    @Test
    public void celsiusStepsStayWithin18To40OrOff() throws Exception {
        HeaterActivity heaters = openHeaters("owner", 1); // heater 2 at 27°C
        // 27 plus 13 reaches 40, so the fourteenth plus is held at the ceiling; 40 minus 22 is the
        // 18 floor.
        assertEquals("40", step(heaters, R.id.btnPlus, 14));
        assertEquals("18", step(heaters, R.id.btnMinus, 22));
        assertEquals("off", step(heaters, R.id.btnMinus, 1));
        assertEquals("18", step(heaters, R.id.btnPlus, 1));
    }

    @Test
    public void dualEquipmentModeFallsBackToTheSideThatHasHeaters() throws Exception {
        ConsoleActivity console = openConsole("owner", 1);
        UnitDetails details = global.getUnitDetails();
        // Heater 1 serves the spa, so with it disabled a manager asked for SPA falls back to the
        // pool side and hides the toggle.
        details.getHeater1().setHeaterEnabled(false); // no spa heater: spa falls back to pool
        global.setHeaterManager(new HeaterManager(console, global.getUnit(), details, PoolSpaSpilloverModeEnum.SPA));
        // The activity is built after the manager is replaced on global, so it reads the new
        // manager.
        HeaterActivity heaters = Robolectric.buildActivity(HeaterActivity.class).setup().get();
        assertEquals("Set Pool Temperatures", text(heaters.getWindow().getDecorView(), R.id.textHeaterTitle));
        assertEquals(View.INVISIBLE, heaters.findViewById(R.id.formDualEquipment).getVisibility());

        details.getHeater1().setHeaterEnabled(true);
        details.getHeater2().setHeaterEnabled(false);
        // With heater 2 and solar disabled the pool has no heater, so POOL mode falls back to the
        // spa and its single heater 1 row.
        details.getHeaterSolar().setHeaterEnabled(false); // no pool heater: pool falls back to spa
        global.setHeaterManager(new HeaterManager(console, global.getUnit(), details, PoolSpaSpilloverModeEnum.POOL));
        heaters = Robolectric.buildActivity(HeaterActivity.class).setup().get();
        assertEquals("Set Spa Temperatures", text(heaters.getWindow().getDecorView(), R.id.textHeaterTitle));
        assertEquals(1, heaters.getListView().getCount());
    }

    @Test
    public void anOutOfRangeReplyHasItsOwnMessage() throws Exception {
        HeaterActivity heaters = openHeaters("single", -1);
        SetTemperatureService service = new SetTemperatureService(heaters);
        SetTemperatureServiceRequest request = new SetTemperatureServiceRequest();
        // The handler is given a request that carries a HeaterInfo along with the response.
        request.setHeaterInfo(new HeaterInfo());
        service.setRequestData(request);
        SetTemperatureServiceResponse response = new SetTemperatureServiceResponse();
        // Error code 8002 gets its own out-of-range text instead of the general error.
        response.parseJsonValues(ServiceRulesTest.reply(false, 8002, "Out of range"));
        heaters.setTemperatureServiceDidFinishLoading(service, response);
        assertEquals("Temperature entered is outside of temperature range.", alertMessage());

        // The same response object is parsed again; any other code, here 20, gives the general
        // message with SetTemperatureErrorCode=5 and the service's text and code.
        response.parseJsonValues(ServiceRulesTest.reply(false, 20, "Unknown heater"));
        heaters.setTemperatureServiceDidFinishLoading(service, response);
        assertEquals("An error occurred during the setting of the temperature.\n(SetTemperatureErrorCode=5)"
                + "\n\nSource Error:\nUnknown heater\n\nError Code:20", alertMessage());
    }

    /**
     * Clicks the keys with no looper idling and returns whatever value the keypad then shows.
     */
    private static String type(TemperatureActivity keypad, int... keys) {
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
        return text(keypad.getWindow().getDecorView(), R.id.textTempValue);
    }

    private TemperatureActivity openKeypad(String user, int row) throws InterruptedException {
        HeaterActivity heaters = openHeaters(user, row);
        // Tapping the first row's temperature area opens the keypad for that heater.
        heaters.getListView().getChildAt(0).findViewById(R.id.formTemperatureRow).performClick();
        return launch(TemperatureActivity.class);
    }

    @Test
    public void fahrenheitKeypadKeepsThreeDigitsAndHundredsBelow200() throws Exception {
        TemperatureActivity keypad = openKeypad("single", -1);
        // With the hundreds digit 1, "104" is kept whole in Fahrenheit.
        assertEquals("104", type(keypad, R.id.btnX, R.id.btn1, R.id.btn0, R.id.btn4));
        assertEquals("45", type(keypad, R.id.btn5)); // "1045" keeps "045"
    }

    @Test
    public void celsiusKeypadDropsTheHundreds() throws Exception {
        TemperatureActivity keypad = openKeypad("owner", 1);
        // In Celsius "104" loses its hundreds, leaving "04", which is shown as "4".
        assertEquals("4", type(keypad, R.id.btnX, R.id.btn1, R.id.btn0, R.id.btn4)); // 104 °C cannot be
    }
}
