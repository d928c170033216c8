/*
 * Turns the JSON text returned by the unit status service into a result object holding success
 * flags, an error code, an error message and a UnitDetails model. parseJsonValues reads the "d"
 * envelope, and only when IsSuccess is true and ErrorCode is 0 does it pass the envelope to
 * parseUnitDetails, which parses the nested "Result" string as a second JSON document.
 * parseUnitDetails reads three command IDs first, then parseTerminalButtonData uses them to route
 * each terminal button into a named slot or into an ordered console list, and parseBOWStatesData
 * fills temperatures, configuration and heater fields. Exceptions from any of these steps end in
 * parseJsonValues, which records them as error fields instead of throwing.
 */
package com.briveno.aquaconnect.services.unit_status;

import android.util.Log;

import com.briveno.aquaconnect.services.error.BrivenoBaseException;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.UnitButton;
import com.briveno.aquaconnect.services.global.UnitDetails;
import com.briveno.aquaconnect.services.web_service.WebServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result holder filled either by parseJsonValues or, on a request or callback failure, through the
 * setters by UnitStatusService, which then hands the instance to its delegate.
 */
public class UnitStatusServiceResponse {

    /**
     * Set by parseJsonValues only on the success path where both IsSuccess and a zero ErrorCode
     * were read; otherwise it stays null unless a caller uses setUnitDetails.
     */
    private UnitDetails unitDetails;
    /**
     * True once a well-formed envelope was read, even when the service itself reported failure, so
     * callers must check isSuccess as well.
     */
    private boolean parsedSuccessfully = false;
    /**
     * Defaults to false, so a null response or an early exception leaves the result reported as
     * unsuccessful.
     */
    private boolean success;
    /**
     * Holds the not-available value from WebServiceHelper until a response or a failure overwrites
     * it.
     */
    private int errorCode = WebServiceHelper.WEBSERVICE_ERRORCODE_NA_VALUE;
    /**
     * Stays null on the success path; filled from the service's Result text on a service failure,
     * or from an exception description.
     */
    private String errorMessage = null;
    /**
     * Top-level object from the last parseJsonValues call, kept on the instance after parsing.
     */
    private JSONObject jsonData;

    /**
     * Flag indicating whether the input string was parsed successfully.
     * @return boolean  - VALUES: true = successful, false = unsuccessful
     */
    public boolean isParsedSuccessfully() {
        return parsedSuccessfully;
    }

    /**
     * Mirrors the service's IsSuccess flag, but is forced to false when the unit details or the
     * envelope fail to parse.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Either the service's ErrorCode, 20510 for missing unit details, -20520 for a parsing
     * exception here, -20400 when set by UnitStatusService after its own exception, or the
     * not-available default.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public UnitDetails getUnitDetails() {
        return unitDetails;
    }

    /**
     * Used by UnitStatusService to mark a response it could not process before handing it to the
     * delegate.
     */
    public void setParsedSuccessfully(boolean parsedSuccessfully) {
        this.parsedSuccessfully = parsedSuccessfully;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setUnitDetails(UnitDetails unitDetails) {
        this.unitDetails = unitDetails;
    }

    /**
     * Given the JSON response from the unit status service, parse the values and set the
     * respective properties of this instance.
     * @param responseString String  The JSON response string from the unit status service
     */
    public void parseJsonValues(String responseString) {
        try{
            // A null string changes only the flag; success, errorCode and errorMessage keep their
            // defaults.
            if (responseString == null) {
                parsedSuccessfully = false;
            } else {
                jsonData = new JSONObject(responseString);

                if (jsonData == null) {
                    parsedSuccessfully = false;
                } else {
                    // A missing or non-object "d" throws a JSONException here, which the catch
                    // below records as -20520.
                    JSONObject responseObject = jsonData.getJSONObject("d");

                    success = responseObject.getBoolean("IsSuccess");
                    errorCode = responseObject.getInt("ErrorCode");
                    // Both conditions must hold; for example IsSuccess true with ErrorCode 3 takes
                    // the else branch and treats Result as an error message rather than unit data.
                    if (success && errorCode == 0) {
                        UnitDetails tempUnitDetails = parseUnitDetails(responseObject);
                        if (tempUnitDetails == null) {
                            this.success = false;
                            this.parsedSuccessfully = false;
                            this.errorCode = 20510;
                            this.errorMessage = "Failed to parse unit status response from service.";
                        } else {
                            this.unitDetails = tempUnitDetails;
                            this.parsedSuccessfully = true;
                        }
                    } else {
                        // On a service-reported failure, Result is read as plain text, not as
                        // nested JSON, and the envelope still counts as parsed successfully.
                        this.errorMessage = responseObject.getString("Result");
                        parsedSuccessfully = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the nested parsing also lands here, including a BrivenoBaseException
            // from parseUnitDetails or a malformed number.
            parsedSuccessfully = false;
            success = false;
            // A negative code separates failures in this parser from codes sent by the service.
            errorCode = -20520;
            errorMessage = "Exception caught while processing unit status response.\nException:\n" + e.toString();
        }
    }

    /**
     * This method is used to parse the web service response and extract all expected data
     * necessary to define the UnitDetails object instance.
     * @param jsonObject - JSONObject  JSON object from web service response.
     * @return - UnitDetails  UnitDetails object used to define all relative attributes of unit
     * @throws BrivenoBaseException
     */
    public UnitDetails parseUnitDetails(JSONObject jsonObject) throws BrivenoBaseException {
      try {
          // Result carries a JSON document encoded as a string inside the envelope, so it is
          // parsed a second time.
          String result = jsonObject.getString("Result");
          JSONObject jsonResult = new JSONObject(result);

          UnitDetails unitDetails = new UnitDetails();
          // These three IDs must be set before parseTerminalButtonData runs, because it compares
          // each button's commandID against them to pick the pool, spa and spillover slots.
          unitDetails.setPoolButtonCommandID(jsonResult.getInt("PoolButtonCommandID"));
          unitDetails.setSpaButtonCommandID(jsonResult.getInt("SpaButtonCommandID"));
          unitDetails.setSpilloverButtonCommandID(jsonResult.getInt("SpilloverButtonCommandID"));

          // The returned list holds the sorted unmatched buttons, then Menu, then the shut-off
          // button if one was found.
          List<UnitButton> consoleButtonList = parseTerminalButtonData(jsonResult, unitDetails);
          // Fills unitDetails in place; it runs after the terminal buttons and before the
          // hasHeater check below.
          parseBOWStatesData(jsonResult, unitDetails);

          // Add additional heater control button if a heater exists
          if (unitDetails.hasHeater()){
              UnitButton heaterButton = new UnitButton();
              heaterButton.setUnitButtonType(UnitButton.UnitButtonTypeEnum.HEAT_CONTROL);
              // The "0" IDs match those of the Menu button built in parseTerminalButtonData; this
              // button is told apart by its HEAT_CONTROL type.
              heaterButton.setCommandRuleID("0");
              heaterButton.setCommandID("0");
              heaterButton.setText("Heater Control");
              heaterButton.setPayLoadType("");
              // Insert heater control button as first button
              consoleButtonList.add(0, heaterButton);
          }

          // Final order: Heater Control when present, the sorted console buttons, Menu, then the
          // shut-off button.
          unitDetails.setButtonList(consoleButtonList);

          return unitDetails;

      } catch (Exception e){
          Log.e("briveno", e.toString());
          String msg = "Failed to parse UnitDetails:\n[Exception:" + e + "]";
          // Every failure is wrapped in BrivenoBaseException, which parseJsonValues catches.
          throw new BrivenoBaseException(msg, e);
      }
    }

    /**
     * Reads TerminalButtonData, storing display text and named buttons on unitDetails and
     * returning the remaining buttons as an ordered console list; any failure is logged and
     * rethrown as BrivenoBaseException.
     */
    private List<UnitButton> parseTerminalButtonData(JSONObject jsonObject, UnitDetails unitDetails) throws BrivenoBaseException {
        try {
            List<UnitButton> buttonList = new ArrayList<>();
            // A missing TerminalButtonData array throws, which the catch below wraps, so the whole
            // unit details parse fails.
            JSONArray jsonArray = jsonObject.getJSONArray("TerminalButtonData");

            /* The jsonArray contains data for all buttons, including items with special handling.
               This loop iterates through all items, adding the display information to the
               unitDetails, and the remaining items to unitDetails or buttonList for more processing. */
            for (int i = 0; i < jsonArray.length(); i++) {
                // Check to see if it's a display payload type, and add to unitDetails if it is.
                String payloadType = jsonArray.getJSONObject(i).getString("PayloadType");

                if (payloadType != null) {
                    // Display entries only carry text; continue keeps them out of both the named
                    // slots and the button list.
                    if ("DISPLAY1".equals(payloadType)) {
                        String buttonStatus = jsonArray.getJSONObject(i).getString("ButtonStatus");
                        unitDetails.setDisplay1(buttonStatus);
                        continue;
                    } else if ("DISPLAY2".equals(payloadType)) {
                        String buttonStatus = jsonArray.getJSONObject(i).getString("ButtonStatus");
                        unitDetails.setDisplay2(buttonStatus);
                        continue;
                    }
                }

                // Missing commandID and commandRuleID values default to 0; their string forms
                // identify the button.
                int origCommandID_int = jsonArray.getJSONObject(i).optInt("commandID", 0);
                int origCommandRuleID_int = jsonArray.getJSONObject(i).optInt("commandRuleID", 0);
                // The commandID and commandRuleID strings stored on the button are these decimal
                // forms of the ints read above.
                String commandID_str = Integer.toString(origCommandID_int);
                String commandRuleID_str = Integer.toString(origCommandRuleID_int);
                if (commandID_str == null || commandRuleID_str == null) { continue; }

                UnitButton unitButton = new UnitButton();
                unitButton.setUnitButtonType(UnitButton.UnitButtonTypeEnum.CONSOLE_BUTTON);
                // Sequence, buttonText and ButtonStatus are required; if any is missing on one
                // entry, the whole TerminalButtonData parse fails.
                unitButton.setSequence(jsonArray.getJSONObject(i).getInt("Sequence"));
                unitButton.setText(jsonArray.getJSONObject(i).getString("buttonText"));
                unitButton.setCommandID(commandID_str);
                unitButton.setCommandRuleID(commandRuleID_str);
                unitButton.setPayLoadType(jsonArray.getJSONObject(i).getString("PayloadType"));
                unitButton.setStatus(jsonArray.getJSONObject(i).getString("ButtonStatus"));

                // Checks run in order and the first match wins: commandID against the pool, spa
                // and spillover IDs, then commandRuleID against the fixed rule IDs. With a missing
                // commandID read as 0, a button goes to the pool slot if PoolButtonCommandID is
                // also 0. Buttons placed in these named slots do not reach the returned list.
                if (origCommandID_int == unitDetails.getPoolButtonCommandID()) {
                    unitDetails.setPoolButton(unitButton);
                } else if (origCommandID_int == unitDetails.getSpaButtonCommandID()) {
                    unitDetails.setSpaButton(unitButton);
                } else if (origCommandID_int == unitDetails.getSpilloverButtonCommandID()) {
                    unitDetails.setSpilloverButton(unitButton);
                } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_MENU_BUTTON) {
                    unitDetails.setMenuButton(unitButton);
                } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_PLUS_BUTTON) {
                    unitDetails.setPlusButton(unitButton);
                } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_MINUS_BUTTON) {
                    unitDetails.setMinusButton(unitButton);
                } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_LEFT_ARROW_BUTTON) {
                    unitDetails.setLeftArrowButton(unitButton);
                } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_RIGHT_ARROW_BUTTON) {
                    unitDetails.setRightArrowButton(unitButton);
                } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_2_BY_20_BUTTON) {
                    unitDetails.setConsole20x20Button(unitButton);
                }
                else {
                    // Special handling for filter and aux1 buttons.
                    if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_FILTER_BUTTON) {
                        // Unlike the branches above, filter and aux1 buttons are both stored in a
                        // named slot and appended to the console list.
                        unitDetails.setFilterButton(unitButton);
                    } else if (origCommandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_AUX1_BUTTON) {
                        unitDetails.setAux1Button(unitButton);
                    }
                    // Every button not claimed by a named slot above lands here, including the
                    // system-off button, which is pulled out again after sorting.
                    buttonList.add(unitButton);
                }
            }

            // The sort runs on a copy, and the order comes from UnitButton's natural ordering
            // through Collections.sort.
            List<UnitButton> sortedList = new ArrayList<>(buttonList);

            Collections.sort(sortedList);

            List<UnitButton> consoleButtonArray = new ArrayList<>();
            UnitButton shutOffButton = null;

            // Hold back the shut off button from the sorted list so it can be added at the end
            for (UnitButton uButton : sortedList) {
                // The stored rule ID string is turned back into an int for the comparison; if
                // several system-off buttons are present, only the last one in sorted order is
                // kept and the others are dropped.
                if (Integer.parseInt(uButton.getCommandRuleID()) == BrivenoTypes.COMMAND_RULE_ID_SYSTEM_OFF_BUTTON) {
                    shutOffButton = uButton;
                } else {
                    consoleButtonArray.add(uButton);
                }
            }

            // MENU Button added
            UnitButton menuButton = new UnitButton();
            // The Menu entry is built here rather than read from the response, and always follows
            // the sorted console buttons.
            menuButton.setUnitButtonType(UnitButton.UnitButtonTypeEnum.MENU);
            menuButton.setCommandRuleID("0");
            menuButton.setCommandID("0");
            menuButton.setText("Menu");
            menuButton.setPayLoadType("");
            consoleButtonArray.add(menuButton);

            // The shut-off button goes last so it follows Menu; when none was found, the list ends
            // with Menu.
            if (shutOffButton != null) {
                consoleButtonArray.add(shutOffButton);
            }

            return consoleButtonArray;
        } catch (Exception e) {
            // After logging, the exception is wrapped here and wrapped again by parseUnitDetails,
            // so the final message contains both descriptions.
            Log.e("briveno", e.toString());
            String msg = "Failed to parse TerminalButtonData:\n[Exception:" + e + "]";
            throw new BrivenoBaseException(msg, e);
        }
    }

    /**
     * Copies each BowStatesData entry's asciiPayload into the field named by its PayloadType,
     * parsing to int where the setter needs a number; types not listed are ignored.
     */
    private void parseBOWStatesData(JSONObject jsonObject, UnitDetails unitDetails) throws JSONException {
        // JSONException and NumberFormatException from this method are not wrapped here; they
        // reach the catch in parseUnitDetails.
        JSONArray jsonArray = jsonObject.getJSONArray("BowStatesData");

        for (int i = 0; i < jsonArray.length(); i++) {
            String payloadType = jsonArray.getJSONObject(i).getString("PayloadType");

            // asciiPayload is read for every entry before its type is checked, so an entry without
            // it stops the parse even when its type would be ignored.
            String asciiPayload_str = jsonArray.getJSONObject(i).getString("asciiPayload");

            if (payloadType != null) {
                if ("UnitConfig:UnitsOfMeasure".equals(payloadType)) {
                    unitDetails.setUnitsOfMeasure(asciiPayload_str);
                } else if ("SpaTemp".equals(payloadType)) {
                    unitDetails.setSpaTemp(asciiPayload_str);
                } else if ("PoolTemp".equals(payloadType)) {
                    unitDetails.setPoolTemp(asciiPayload_str);
                } else if ("PoolSpaConfig:PoolSpaSetup".equals(payloadType)) {
                    unitDetails.setPoolSpaSetup(asciiPayload_str);
                } else if ("PoolSpaConfig:SpaSpillover".equals(payloadType)) {
                    unitDetails.setSpaSpilloverSetup(asciiPayload_str);
                } else if ("Config:SharedHeaters".equals(payloadType)) {
                    // A payload that is not an integer throws NumberFormatException; only exactly
                    // 1 counts as shared, so "0" or "2" both give false.
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.setSharedHeaters((asciiPayload_int == 1));
                } else if ("Button05".equals(payloadType)) { // HEATER HeaterLabel
                    // The label is kept as the raw payload string, while the state entry below is
                    // parsed to an int.
                    unitDetails.getHeater1().setHeaterLabel(asciiPayload_str);
                } else if ("Button05:State".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterButtonStatus(asciiPayload_int);
                } else if ("Heater1Config:Heater1Enabled".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    // Enabled only when the payload is exactly 1; any other integer disables
                    // heater 1.
                    unitDetails.getHeater1().setHeaterEnabled(asciiPayload_int == 1);
                } else if ("Heater1Config:Heater1Control".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterControl(asciiPayload_int);
                } else if ("Heater1PoolSet".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterPoolSet(asciiPayload_int);
                } else if ("Heater1SpaSet".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterSpaSet(asciiPayload_int);
                } else if ("Heater1Config:GroupHeater1ManualControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterGroupManualControl(asciiPayload_int);
                } else if ("Heater1Config:GroupHeater1PoolSetpointControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterGroupPoolSetpointControl(asciiPayload_int);
                } else if ("Heater1Config:GroupHeater1SpaSetpointControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater1().setHeaterGroupSpaSetpointControl(asciiPayload_int);
                } else if ("Button07".equals(payloadType)) { // HEATER HeaterLabel
                    // Heater 2 uses the same setters as heater 1, keyed by Button07 and the
                    // Heater2 payload names.
                    unitDetails.getHeater2().setHeaterLabel(asciiPayload_str);
                } else if ("Button07:State".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterButtonStatus(asciiPayload_int);
                } else if ("Heater2Config:Heater2Enabled".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterEnabled(asciiPayload_int == 1);
                } else if ("Heater2Config:Heater2Control".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterControl(asciiPayload_int);
                } else if ("Heater2PoolSet".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterPoolSet(asciiPayload_int);
                } else if ("Heater2SpaSet".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterSpaSet(asciiPayload_int);
                } else if ("Heater2Config:GroupHeater2ManualControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterGroupManualControl(asciiPayload_int);
                } else if ("Heater2Config:GroupHeater2PoolSetpointControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterGroupPoolSetpointControl(asciiPayload_int);
                } else if ("Heater2Config:GroupHeater2SpaSetpointControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeater2().setHeaterGroupSpaSetpointControl(asciiPayload_int);
                } else if ("SolarConfig:SolarEnabled".equals(payloadType)) {
                    // Solar entries fill getHeaterSolar with the enabled flag, on state and set
                    // points, but no label or manual control value.
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeaterSolar().setHeaterEnabled(asciiPayload_int == 1);
                } else if ("CurrentState:SolarOn".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeaterSolar().setHeaterButtonStatus(asciiPayload_int);
                } else if ("SolarPoolSet".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeaterSolar().setHeaterPoolSet(asciiPayload_int);
                } else if ("SolarSpaSet".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeaterSolar().setHeaterSpaSet(asciiPayload_int);
                } else if ("SolarConfig:GroupSolarPoolSetpointControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    unitDetails.getHeaterSolar().setHeaterGroupPoolSetpointControl(asciiPayload_int);
                } else if ("SolarConfig:GroupSolarSpaSetpointControl".equals(payloadType)) {
                    int asciiPayload_int = Integer.parseInt(asciiPayload_str);
                    // As with the heaters, a non-integer payload here throws and fails the unit
                    // details parse.
                    unitDetails.getHeaterSolar().setHeaterGroupSpaSetpointControl(asciiPayload_int);
                }
            }
        }
    }
}
