/*
 * Checks, without Robolectric, the rules in UnitDetails, HeaterDetails, SetTemperatureService and
 * ConsoleHelper: a unit's pool, spa or spillover mode, each heater's set point and group control
 * per mode, which heaters serve pool and spa on a "Pool and Spa DE" unit, the heater IDs for a set
 * point and the temperature message. Helpers build bare units from a setup string and spillover
 * flag, and buttons holding only a status.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briveno.aquaconnect.activities.console.ConsoleHelper;
import com.briveno.aquaconnect.services.global.BrivenoTypes.HeaterTypeEnum;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;
import com.briveno.aquaconnect.services.global.HeaterDetails;
import com.briveno.aquaconnect.services.global.UnitButton;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureService;

import org.junit.Test;

/** The rules of a pool's setup, heaters and modes that the console and heater screens rest on. */
public class UnitRulesTest {

    static UnitButton button(String status) {
        UnitButton button = new UnitButton();
        button.setStatus(status);
        return button;
    }

    /**
     * Heaters stay at their defaults; dualEquipment calls getHeater1, getHeater2 and
     * getHeaterSolar without setting them, so a new UnitDetails already holds all three.
     */
    static UnitDetails setup(String poolSpaSetup, String spillover) {
        UnitDetails details = new UnitDetails();
        details.setPoolSpaSetup(poolSpaSetup);
        details.setSpaSpilloverSetup(spillover);
        return details;
    }

    @Test
    public void modeFollowsTheButtonThatIsOnElsePoolThenSpa() {
        // Spillover alone on gives SPILLOVER; spa on as well gives SPA, so spa wins; all off gives
        // POOL as a fallback, since no pool button is ever set.
        UnitDetails std = setup("Pool and Spa Std", "1");
        std.setPoolButton(button("0"));
        std.setSpaButton(button("0"));
        std.setSpilloverButton(button("1"));
        assertSame(PoolSpaSpilloverModeEnum.SPILLOVER, std.determinePoolSpaSpilloverMode());
        std.getSpaButton().setStatus("1");
        assertSame(PoolSpaSpilloverModeEnum.SPA, std.determinePoolSpaSpilloverMode());
        std.getSpaButton().setStatus("0");
        std.getSpilloverButton().setStatus("0");
        assertSame(PoolSpaSpilloverModeEnum.POOL, std.determinePoolSpaSpilloverMode());

        // A spa-only unit is SPA even with its button off; a pool-only unit with no buttons is
        // NONE.
        UnitDetails spaOnly = setup("Spa Only", "0");
        spaOnly.setSpaButton(button("0"));
        assertSame(PoolSpaSpilloverModeEnum.SPA, spaOnly.determinePoolSpaSpilloverMode());
        assertSame(PoolSpaSpilloverModeEnum.NONE, setup("Pool Only", "0").determinePoolSpaSpilloverMode());

        // Only the DE setup counts as having one mode button; a spillover flag of "1" does not,
        // and a null setup gives false rather than failing.
        assertTrue(setup("Pool and Spa DE", "0").hasSinglePoolSpaSpilloverButton());
        assertFalse(setup("Pool and Spa Std", "0").hasSinglePoolSpaSpilloverButton());
        assertFalse(setup("Pool Only", "1").hasSinglePoolSpaSpilloverButton());
        assertFalse(setup(null, "0").hasSinglePoolSpaSpilloverButton());
    }

    @Test
    public void heaterDetailsByMode() {
        HeaterDetails heater = new HeaterDetails(HeaterTypeEnum.HEATER_1);
        heater.setHeaterPoolSet(82);
        heater.setHeaterSpaSet(100);
        // SPILLOVER takes the pool set point, 82, not the spa's.
        assertEquals(100, heater.getTemperatureSetPointForPoolSpaSpilloverMode(PoolSpaSpilloverModeEnum.SPA));
        assertEquals(82, heater.getTemperatureSetPointForPoolSpaSpilloverMode(PoolSpaSpilloverModeEnum.SPILLOVER));

        // Spa-setpoint group control covers SPA only; POOL joins once manual group control is set
        // too.
        heater.setHeaterGroupSpaSetpointControl(1);
        assertTrue(heater.isPartOfGroupControl(PoolSpaSpilloverModeEnum.SPA));
        assertFalse(heater.isPartOfGroupControl(PoolSpaSpilloverModeEnum.POOL));
        heater.setHeaterGroupManualControl(1);
        assertTrue(heater.isPartOfGroupControl(PoolSpaSpilloverModeEnum.POOL));

        // A new heater is Auto; the manual-off constant makes it Off, and 2 is neither.
        assertTrue(heater.isHeaterControlAuto());
        heater.setHeaterControl(HeaterDetails.HEATER_CONTROL_VALUE_MANUAL_OFF);
        assertTrue(heater.isHeaterControlOff());
        heater.setHeaterControl(2);
        assertFalse(heater.isHeaterControlAuto() || heater.isHeaterControlOff());
    }

    static UnitDetails dualEquipment(boolean shared, boolean heater1, boolean heater2, boolean solar) {
        UnitDetails details = setup("Pool and Spa DE", "0");
        details.setSharedHeaters(shared);
        details.getHeater1().setHeaterEnabled(heater1);
        details.getHeater2().setHeaterEnabled(heater2);
        details.getHeaterSolar().setHeaterEnabled(solar);
        return details;
    }

    @Test
    public void dualEquipmentHeatersServePoolAndSpa() {
        // Without sharing: heater 1 plus solar serves both; heater 2 plus solar does not serve the
        // spa; heater 1 alone does not serve the pool.
        UnitDetails separate = dualEquipment(false, true, false, true);
        assertTrue(separate.supportsDualEquipment_PoolAndSpaHeater());
        assertFalse(dualEquipment(false, false, true, true).supportsDualEquipment_SpaHeater());
        assertFalse(dualEquipment(false, true, false, false).supportsDualEquipment_PoolHeater());

        // With shared heaters, solar alone serves the pool but not the spa.
        UnitDetails sharedSolarOnly = dualEquipment(true, false, false, true);
        assertTrue(sharedSolarOnly.supportsDualEquipment_PoolHeater());
        assertFalse(sharedSolarOnly.supportsDualEquipment_SpaHeater());

        // A Std unit is not dual equipment, even with heater 1 on.
        UnitDetails std = setup("Pool and Spa Std", "1");
        std.getHeater1().setHeaterEnabled(true);
        assertFalse(std.supportsDualEquipment_PoolHeater());

        // The lookup returns the unit's own solar heater object; NONE has none.
        assertSame(separate.getHeaterSolar(), separate.getHeaterDetailsForHeaterType(HeaterTypeEnum.SOLAR));
        assertNull(separate.getHeaterDetailsForHeaterType(HeaterTypeEnum.NONE));
    }

    @Test
    public void heaterIDsByHeaterAndMode() {
        SetTemperatureService service = new SetTemperatureService(null);
        // IDs run two per heater, spa first: heater 1 gives 0 and 1, heater 2 gives 2 and 3, solar
        // 4 and 5; SPILLOVER and a null mode take the second ID, and NONE gives -1.
        assertEquals(0, service.determineHeaterIDForHeaterType(HeaterTypeEnum.HEATER_1, PoolSpaSpilloverModeEnum.SPA));
        assertEquals(1, service.determineHeaterIDForHeaterType(HeaterTypeEnum.HEATER_1, PoolSpaSpilloverModeEnum.SPILLOVER));
        assertEquals(2, service.determineHeaterIDForHeaterType(HeaterTypeEnum.HEATER_2, PoolSpaSpilloverModeEnum.SPA));
        assertEquals(3, service.determineHeaterIDForHeaterType(HeaterTypeEnum.HEATER_2, PoolSpaSpilloverModeEnum.POOL));
        assertEquals(4, service.determineHeaterIDForHeaterType(HeaterTypeEnum.SOLAR, PoolSpaSpilloverModeEnum.SPA));
        assertEquals(5, service.determineHeaterIDForHeaterType(HeaterTypeEnum.SOLAR, null));
        assertEquals(-1, service.determineHeaterIDForHeaterType(HeaterTypeEnum.NONE, PoolSpaSpilloverModeEnum.POOL));
    }

    @Test
    public void temperatureMessageByMode() {
        UnitDetails details = new UnitDetails();
        ConsoleHelper helper = new ConsoleHelper();
        // An unset temperature shows "--"; otherwise the value is joined with "°" and the units,
        // and SPILLOVER reports the pool temperature.
        assertEquals("Current Pool Temp: --", helper.getTemperatureMessageForPoolSpaSpilloverMode(PoolSpaSpilloverModeEnum.POOL, details));
        details.setUnitsOfMeasure("C");
        details.setPoolTemp("26");
        details.setSpaTemp("37");
        assertEquals("Current Spa Temp: 37°C", helper.getTemperatureMessageForPoolSpaSpilloverMode(PoolSpaSpilloverModeEnum.SPA, details));
        assertEquals("Current Pool Temp: 26°C", helper.getTemperatureMessageForPoolSpaSpilloverMode(PoolSpaSpilloverModeEnum.SPILLOVER, details));
    }
}
