/*
 * Feeds hand-built JSON replies to each web-service response class and checks what it reports:
 * whether the reply parsed, whether the call succeeded or authenticated, the error code and
 * message, and the parsed account, units and console details. Every reply comes from reply(), so
 * the success, refusal and malformed cases differ only in flags, code and Result text. The last
 * test covers the session-ending codes of WebServiceHelper and ErrorManager's message layout.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briveno.aquaconnect.services.button_press.ButtonPressServiceResponse;
import com.briveno.aquaconnect.services.error.ErrorManager;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitButton;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.login.LoginServiceResponse;
import com.briveno.aquaconnect.services.set_temperature.SetTemperatureServiceResponse;
import com.briveno.aquaconnect.services.unit_list.UnitListServiceResponse;
import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceResponse;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which the service replies are read. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /**
     * Result goes through JSONObject.quote, so nested JSON arrives as an escaped string, not an
     * object; e.g. reply(true, 0, "") gives {"d":{"IsSuccess":true,"ErrorCode":0,"Result":""}}.
     */
    static String reply(boolean success, int errorCode, String result) {
        return "{\"d\":{\"IsSuccess\":" + success + ",\"ErrorCode\":" + errorCode + ",\"Result\":" + JSONObject.quote(result) + "}}";
    }

    /**
     * A bare UnitList member, without braces, for splicing into a Result object; unit U7 gives
     * SupportHeaterSetTemp in lower case.
     */
    static final String UNIT_LIST = "\"UnitList\":[{\"UnitID\":\"U7\",\"UnitDetail\":{\"FacilityName\":\"Home\","
            + "\"unitType\":\"T\",\"version\":\"1\",\"SupportHeaterSetTemp\":\"true\"}}]";

    @Test
    public void loginReplies() {
        LoginServiceResponse ok = new LoginServiceResponse();
        ok.parseJsonValues(reply(true, 0, "{\"userInfo\":{\"AccountID\":\"7\",\"UserName\":\"u\",\"Token\":\"t\"}," + UNIT_LIST + "}"));
        assertTrue(ok.isParsedSuccessfully() && ok.isAuthenticated());
        assertEquals("t", ok.parseAccountInfo().getToken());
        List<Unit> units = ok.parseUnitList();
        assertEquals("U7", units.get(0).getUnitID());
        assertFalse(units.get(0).getSupportsHeaterSetTemp()); // only "True" counts

        LoginServiceResponse refused = new LoginServiceResponse();
        // IsSuccess is true but ErrorCode is 3, and the reply parses yet does not authenticate, so
        // authentication rests on the code too; the Result text becomes the error message.
        refused.parseJsonValues(reply(true, 3, "Bad password"));
        assertTrue(refused.isParsedSuccessfully());
        assertFalse(refused.isAuthenticated());
        assertEquals("Bad password", refused.getErrorMessage());
        assertEquals(3, refused.getErrorCode());
        assertNull(refused.parseAccountInfo());

        LoginServiceResponse malformed = new LoginServiceResponse();
        malformed.parseJsonValues("<html>");
        assertFalse(malformed.isParsedSuccessfully());
        assertEquals(-20000, malformed.getErrorCode());
    }

    @Test
    public void unitListReplies() {
        UnitListServiceResponse ok = new UnitListServiceResponse();
        ok.parseJsonValues(reply(true, 0, "{" + UNIT_LIST + "}"));
        assertEquals("Home", ok.getUnitList().get(0).getFacilityName());
        assertEquals(0, ok.getErrorCode());

        UnitListServiceResponse unreadable = new UnitListServiceResponse();
        // Result lacks a UnitList member: the reply still counts as parsed, but the code becomes
        // 20130 although ErrorCode was 0.
        unreadable.parseJsonValues(reply(true, 0, "{\"Units\":[]}"));
        assertTrue(unreadable.isParsedSuccessfully());
        assertEquals(20130, unreadable.getErrorCode());

        UnitListServiceResponse refused = new UnitListServiceResponse();
        refused.parseJsonValues(reply(false, 9, "Session ended"));
        assertEquals("Session ended", refused.getErrorMessage());
        assertNull(refused.getUnitList());

        UnitListServiceResponse malformed = new UnitListServiceResponse();
        // An envelope without its fields fails to parse; each response class reports its own code
        // for this, here -20200.
        malformed.parseJsonValues("{\"d\":{}}");
        assertFalse(malformed.isParsedSuccessfully());
        assertEquals(-20200, malformed.getErrorCode());
    }

    /**
     * PayloadType is "B" plus the command ID, e.g. button(5, "Pool", 1, 258, "1") gives Sequence
     * 5, PayloadType "B1" and ButtonStatus "1".
     */
    static String button(int sequence, String text, int commandID, int rule, String status) {
        return "{\"Sequence\":" + sequence + ",\"buttonText\":\"" + text + "\",\"commandID\":" + commandID
                + ",\"commandRuleID\":" + rule + ",\"PayloadType\":\"B" + commandID + "\",\"ButtonStatus\":\"" + status + "\"}";
    }

    /**
     * Pool, spa and spillover command IDs are 1, 2 and 3; the buttons are listed out of Sequence
     * order, Pool and Menu key share commandRuleID 258, and the argument becomes the
     * Heater1Enabled state.
     */
    static String status(String heaterEnabled) {
        return "{\"PoolButtonCommandID\":1,\"SpaButtonCommandID\":2,\"SpilloverButtonCommandID\":3,\"TerminalButtonData\":["
                + "{\"PayloadType\":\"DISPLAY1\",\"ButtonStatus\":\"Line one\"},{\"PayloadType\":\"DISPLAY2\",\"ButtonStatus\":\"Line two\"},"
                + button(5, "Pool", 1, 258, "1") + "," + button(0, "System Off", 26, 260, "0") + ","
                + button(3, "Lights", 12, 270, "1") + "," + button(2, "Filter", 10, 264, "0") + ","
                + button(9, "Menu key", 20, 258, "0") + "],\"BowStatesData\":["
                + "{\"PayloadType\":\"Heater1Config:Heater1Enabled\",\"asciiPayload\":\"" + heaterEnabled + "\"},"
                + "{\"PayloadType\":\"PoolTemp\",\"asciiPayload\":\"78\"}]}";
    }

    @Test
    public void unitStatusRepliesOrderTheConsoleButtons() {
        UnitStatusServiceResponse response = new UnitStatusServiceResponse();
        response.parseJsonValues(reply(true, 0, status("1")));
        assertTrue(response.isParsedSuccessfully());
        UnitDetails details = response.getUnitDetails();
        assertEquals("Pool", details.getPoolButton().getText()); // commandID wins over its menu rule
        assertEquals("Menu key", details.getMenuButton().getText());
        assertEquals("Filter", details.getFilterButton().getText());
        assertEquals("Line one", details.getDisplay1());
        assertEquals("Line two", details.getDisplay2());

        // The expected list ignores Sequence (System Off has 0 yet is last), leaves out Pool,
        // starts with a Heater Control entry absent from TerminalButtonData, and names the Menu
        // key entry "Menu".
        String[] order = { "Heater Control", "Filter", "Lights", "Menu", "System Off" };
        List<UnitButton> buttons = details.getButtonList();
        assertEquals(order.length, buttons.size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], buttons.get(i).getText());
        }
        assertSame(UnitButton.UnitButtonTypeEnum.HEAT_CONTROL, buttons.get(0).getUnitButtonType());
        assertSame(UnitButton.UnitButtonTypeEnum.MENU, buttons.get(3).getUnitButtonType());

        UnitStatusServiceResponse noHeater = new UnitStatusServiceResponse();
        // With Heater1Enabled "0", Filter comes first, so no Heater Control entry is added.
        noHeater.parseJsonValues(reply(true, 0, status("0")));
        assertEquals("Filter", noHeater.getUnitDetails().getButtonList().get(0).getText());

        UnitStatusServiceResponse badNumber = new UnitStatusServiceResponse();
        // A non-numeric Heater1Enabled fails the whole reply with -20520, so the flag is read as a
        // number.
        badNumber.parseJsonValues(reply(true, 0, status("yes")));
        assertFalse(badNumber.isParsedSuccessfully());
        assertEquals(-20520, badNumber.getErrorCode());

        UnitStatusServiceResponse refused = new UnitStatusServiceResponse();
        // IsSuccess false still counts as parsed here; isSuccess is what reports the refusal.
        refused.parseJsonValues(reply(false, 20, "Unknown unit"));
        assertTrue(refused.isParsedSuccessfully());
        assertFalse(refused.isSuccess());
        assertEquals("Unknown unit", refused.getErrorMessage());
    }

    @Test
    public void buttonPressAndSetTemperatureReplies() {
        ButtonPressServiceResponse pressed = new ButtonPressServiceResponse();
        pressed.parseJsonValues(reply(true, 0, ""));
        assertTrue(pressed.isParsedSuccessfully() && pressed.isSuccess());

        ButtonPressServiceResponse refused = new ButtonPressServiceResponse();
        // IsSuccess true with code 20: unlike the unit-status refusal, the button-press response
        // treats a nonzero code as not parsed, yet keeps Result as its message.
        refused.parseJsonValues(reply(true, 20, "Unknown button"));
        assertFalse(refused.isParsedSuccessfully());
        assertEquals("Unknown button", refused.getErrorMessage());

        ButtonPressServiceResponse malformed = new ButtonPressServiceResponse();
        malformed.parseJsonValues("");
        assertEquals(-20610, malformed.getErrorCode());

        SetTemperatureServiceResponse outOfRange = new SetTemperatureServiceResponse();
        outOfRange.parseJsonValues(reply(false, 8002, "Out of range"));
        assertTrue(outOfRange.isParsedSuccessfully());
        assertEquals(8002, outOfRange.getErrorCode());
        assertEquals("Out of range", outOfRange.getErrorMessage());

        SetTemperatureServiceResponse malformedSet = new SetTemperatureServiceResponse();
        // The replace removes exactly the Result member that JSONObject.quote("x") wrote, leaving
        // {"d":{"IsSuccess":false,"ErrorCode":5}}; the missing Result fails parsing with -20720
        // instead of reporting code 5.
        malformedSet.parseJsonValues(reply(false, 5, "x").replace(",\"Result\":\"x\"", ""));
        assertEquals(-20720, malformedSet.getErrorCode());
    }

    @Test
    public void invalidSessionCodesAndErrorMessages() {
        WebServiceHelper helper = new WebServiceHelper();
        // 1, 2, 9 and 10 end the session; 0, the refused-login code 3, the out-of-range code 8002
        // and WEBSERVICE_ERRORCODE_NA_VALUE do not.
        for (int code : new int[] { 1, 2, 9, 10 }) {
            assertTrue(helper.doesErrorCodeRepresentInvalidSession(code));
        }
        for (int code : new int[] { 0, 3, 8002, WebServiceHelper.WEBSERVICE_ERRORCODE_NA_VALUE }) {
            assertFalse(helper.doesErrorCodeRepresentInvalidSession(code));
        }

        ErrorManager errors = new ErrorManager();
        // Layout: message, blank line, then for a non-null source "Source Error:", the source and
        // another blank line, then "Error Code:" and the code.
        assertEquals("Failed\n\nError Code:5", errors.formatErrorMessage("Failed", null, 5));
        assertEquals("Failed\n\nSource Error:\nwhy\n\nError Code:5", errors.formatErrorMessage("Failed", "why", 5));
    }
}
