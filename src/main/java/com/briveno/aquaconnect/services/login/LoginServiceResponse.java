package com.briveno.aquaconnect.services.login;

import android.util.Log;

import com.briveno.aquaconnect.services.error.BrivenoBaseException;
import com.briveno.aquaconnect.services.global.Account;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.Unit;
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
 * This class parses the JSON response for the user login and account retrieval functions. 
 *
 */
public class LoginServiceResponse {
	
	/**
	 * Stays false until parseJsonValues gets through the whole "d" object, and is reset to false
	 * by any exception during parsing.
	 */
	private boolean parsedSuccessfully = false;
	private boolean success; 
	/**
	 * Placeholder until a response is parsed; parseJsonValues overwrites it with the server's
	 * ErrorCode, or with -20000 if parsing throws.
	 */
	private int errorCode = WebServiceHelper.WEBSERVICE_ERRORCODE_NA_VALUE; 
	private String errorMessage = null; 

	private boolean authenticated = false; 
	
	private JSONObject jsonData;
	
	public boolean isParsedSuccessfully() {
		return parsedSuccessfully;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}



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

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * Fills the status fields from the login response. Authentication needs both IsSuccess true
	 * and ErrorCode 0. "Result" is read only on failure, where it holds the error text; on success
	 * it holds the account data read later.
	 */
	public void parseJsonValues(String responseString) {
		JSONObject jsonResponse;
		
		try
		{
			jsonResponse = new JSONObject(responseString);			
			this.jsonData = jsonResponse;
			
			if (this.jsonData == null) {
				this.parsedSuccessfully = false;
			}
			else {
				JSONObject jsonD = jsonResponse.getJSONObject("d");
				
				this.success = jsonD.getBoolean("IsSuccess");
				this.errorCode = jsonD.getInt("ErrorCode");
				if (this.success && this.errorCode == 0) {
					this.authenticated = true;
				}
				else {
					// If "Result" is missing here, the catch below replaces the server's ErrorCode
					// with -20000.
					this.errorMessage = jsonD.getString("Result");
					this.authenticated = false; 
				}			
				this.parsedSuccessfully = true;
			}
		}
		catch(Exception e)
		{
			this.parsedSuccessfully = false;
			this.success = false;
			this.errorCode = -20000;
			this.errorMessage = "Exception caught while processing login response.\nException:\n" + e;
		}	
		
	}

	/*
	* This function gets the account id, username and token from the response.
	* The response body contains stringified JSON data and we must take special precaution when reading it in.
	* 
	*/
	public Account parseAccountInfo() {
		Account account = null;
		String strResult;
		JSONObject jsonResult;
		JSONObject jsonUser;
		try
		{
			strResult = jsonData.getJSONObject("d").getString("Result");
			jsonResult = new JSONObject(strResult);
			jsonUser = jsonResult.getJSONObject("userInfo");
			
			account = new Account();
			account.setAccountID(jsonUser.getString("AccountID"));
			account.setUsername(jsonUser.getString("UserName"));
			account.setToken(jsonUser.getString("Token"));
		}
		catch (JSONException e) 
		{
			Log.e("briveno", e.toString());
			account = null;
		}
		
		return account;
	
	}

	/*
	 * This function gets the list of units from the response.
	 * Returns null if the data could not be parsed.
	 * 
	 */
	public List<Unit> parseUnitList() {
		List<Unit> units = new ArrayList<Unit>();
		String strResult;
		JSONObject jsonResult; 
		JSONArray jsonUnit;
		try
		{
			strResult = jsonData.getJSONObject("d").getString("Result");
			jsonResult = new JSONObject(strResult);
			jsonUnit = jsonResult.getJSONArray("UnitList");
			for(int i=0; i< jsonUnit.length(); i++)
			{
				JSONObject jsonUnitDetail = jsonUnit.getJSONObject(i).getJSONObject("UnitDetail");
				Unit unit = new Unit();
				unit.setUnitID(jsonUnit.getJSONObject(i).getString("UnitID"));
				unit.setFacilityName(jsonUnitDetail.getString("FacilityName"));
				unit.setUnitType(jsonUnitDetail.getString("unitType"));
				unit.setVersion(jsonUnitDetail.getString("version"));
				
				String supportHeaterSetTemp = jsonUnitDetail.getString("SupportHeaterSetTemp");
				// The match is case-sensitive, so "true" or "TRUE" counts as unsupported.
				if (supportHeaterSetTemp != null && "True".equals(supportHeaterSetTemp)) {
					unit.setSupportsHeaterSetTemp(true);
				}
				else {
					unit.setSupportsHeaterSetTemp(false);
				}
				
				
				units.add(unit);
			}

		}
		catch (JSONException e)
		{
			Log.e("briveno", e.toString());
			units = null;
		}
		return units;
	}

	/*
	* This function retrieves the unit details such as buttons.
	*
	* This function will structure all the data needed by callers. 
	* The following describes at a high level the structure:
	* 
	* 	Unit Details
	*   		Saved commandID for the pool, spa and spillover buttons.
	*   		Saved UnitButton for special buttons (eg. PlusButton). Note that some buttons will be crafted out of thin air and not from the unit
	*   		 (eg. the heater control button), so that all the information needed to run the app is organized into one object.
	*   		Terminal display info and heater/solar info from the BowStatesData section. 
	*   	
	*   	List of UnitButton (sorted, with the Menu and Shut Off buttons at the end)
	*   		UnitButton
	*    			Label (from TerminalButtonData[..].buttonText)
	*    			Status 
	*    			CommandID
	*    			CommandRuleID
	* 
	* @param responseD JSON data we want to parse. It should be the 'd' section of the results.
	* @return The parsed unit details. Throws an exception if there is an error (eg. missing expected data).
	*/
	public UnitDetails parseUnitDetails(JSONObject responseD) throws BrivenoBaseException
	{
		try
		{
		String strResult;
		JSONObject jsonResult; 

		strResult = responseD.getString("Result");
		jsonResult = new JSONObject(strResult);

		// create a new unit details instance for the list 
		UnitDetails unitDetails = new UnitDetails();
		
		// get the IDs of the buttons that will commonly be used 
		unitDetails.setPoolButtonCommandID(jsonResult.getInt("PoolButtonCommandID"));
		unitDetails.setSpaButtonCommandID(jsonResult.getInt("SpaButtonCommandID"));
		unitDetails.setSpilloverButtonCommandID(jsonResult.getInt("SpilloverButtonCommandID"));
		
		// parse the group of buttons for this pool
		List<UnitButton> buttonList = parseTerminalButtonData(jsonResult, unitDetails);
		
		// parse additional data that is actually part of the bowstatesdata payload
		parseBOWStatesData(jsonResult, unitDetails);
		
		// if the unit has a heater then we need to add create a special control for it. This is a special case so we will construct this
		// 'button' out of info we have and will not get a response from the server with it. 
		if (unitDetails.hasHeater()) {
			UnitButton hcButton = new UnitButton();
			hcButton.setUnitButtonType(UnitButton.UnitButtonTypeEnum.HEAT_CONTROL);
			hcButton.setCommandRuleID("0");
			hcButton.setCommandID("0");
			hcButton.setText("Heater Control");
			hcButton.setPayLoadType("");
			// This is inserted after the list was sorted, so Heater Control stays first. The final
			// order is Heater Control, sorted buttons, Menu, then Shut Off.
			buttonList.add(0, hcButton); // add to the beginning of the button list
		}
		
		// save the button list to our unit details object
		unitDetails.setButtonList(buttonList);

		return unitDetails;
		}
		catch (Exception e)
		{
			Log.e("briveno", e.toString());
			String message = "Failed to parse UnitDetails:\n[Exception:" + e.toString() + "]";
			// Exceptions from the helpers, including BrivenoBaseException from
			// parseTerminalButtonData and NumberFormatException from parseBOWStatesData, end up
			// wrapped here.
			throw new BrivenoBaseException(message, e);
		}
		
		
		
		
	}
	
	/**
	 * Parses the terminal button data JSON section, handling it's content as needed to re-organize the data.
	 * Note: This code is based off the assumption that CommandRuleIDs describe the purpose of a button.  
	 * @param jsonResult
	 * @param unitDetails
	 * @return A re-organized list of buttons for the unit (excluding buttons that we synthesized into the unitDetails)
	 * @throws BrivenoBaseException
	 */
	private List<UnitButton> parseTerminalButtonData(JSONObject jsonResult, UnitDetails unitDetails) throws BrivenoBaseException 
	{
		try
		{
			List<UnitButton> outputList = new ArrayList<UnitButton>();
			
			JSONArray jsonButtonList; 
			jsonButtonList = jsonResult.getJSONArray("TerminalButtonData");
			
			for(int i=0; i< jsonButtonList.length(); i++)
			{
				String payloadType = jsonButtonList.getJSONObject(i).getString("PayloadType");
				
				// if this is display data, then we handle it and continue as this is not really a terminal button 
				if (payloadType != null) 
				{
					if ("DISPLAY1".equals(payloadType)) {
						unitDetails.setDisplay1(jsonButtonList.getJSONObject(i).getString("ButtonStatus"));
						// DISPLAY1 and DISPLAY2 entries only carry display text and are never
						// turned into buttons.
						continue;
					}
					else if ("DISPLAY2".equals(payloadType)) {
						unitDetails.setDisplay2(jsonButtonList.getJSONObject(i).getString("ButtonStatus"));
						continue;
					}
				}
				
				// if this is a button, then we handle it accordingly in addition to 
				// putting it into the outputList that will contain all the buttons returned back to the caller
				int commandID_int =jsonButtonList.getJSONObject(i).optInt("commandID",0) ; // specifies what command this button triggers
				int commandRuleID_int = jsonButtonList.getJSONObject(i).optInt("commandRuleID",0) ; // maybe describes the purpose of the button (eg. menu button)
				String commandID_str = Integer.toString(commandID_int);
				String commandRuleID_str = Integer.toString(commandRuleID_int);
				
				if (commandID_str != null && commandRuleID_str != null) 
				{
					
					// construct this array object
					UnitButton button = new UnitButton();
					button.setUnitButtonType(UnitButton.UnitButtonTypeEnum.CONSOLE_BUTTON);
					button.setSequence(jsonButtonList.getJSONObject(i).getInt("Sequence"));
					button.setText(jsonButtonList.getJSONObject(i).getString("buttonText"));
					button.setCommandID(commandID_str);
					button.setCommandRuleID(commandRuleID_str);
					button.setPayLoadType(jsonButtonList.getJSONObject(i).getString("PayloadType"));
					button.setStatus(jsonButtonList.getJSONObject(i).getString("ButtonStatus"));
					
					// Save the specific command response (using commandID)
					if (commandID_int == unitDetails.getPoolButtonCommandID())
					{
						unitDetails.setPoolButton(button);
					}
					else if (commandID_int == unitDetails.getSpaButtonCommandID())
					{
						unitDetails.setSpaButton(button);
					}
					else if (commandID_int == unitDetails.getSpilloverButtonCommandID())
					{
						unitDetails.setSpilloverButton(button);
					}
						
					// handle described command response (using CommandRuleID) 
					else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_MENU_BUTTON) 
					{
						unitDetails.setMenuButton(button);
					}
					else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_PLUS_BUTTON) 
					{
						unitDetails.setPlusButton(button);
					}
					else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_MINUS_BUTTON) 
					{
						unitDetails.setMinusButton(button);
					}
					else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_LEFT_ARROW_BUTTON) 
					{
						unitDetails.setLeftArrowButton(button);
					}
					else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_RIGHT_ARROW_BUTTON) 
					{
						unitDetails.setRightArrowButton(button);
					}
					else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_2_BY_20_BUTTON) 
					{
						unitDetails.setConsole20x20Button(button);
					}
					else
					{
						// set other special terminal function buttons here
						if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_FILTER_BUTTON) 
						{
							unitDetails.setFilterButton(button);
						}
						else if (commandRuleID_int == BrivenoTypes.COMMAND_RULE_ID_AUX1_BUTTON) 
						{
							unitDetails.setAux1Button(button);
						}						
						
						
						// add the other normal buttons to the app
						outputList.add(button);
						
					}
				}
			}

			// sort the buttons in case they came out of sequence
			List<UnitButton> sortedList = new ArrayList<UnitButton>(outputList);
			// Collections.sort uses UnitButton's own compareTo.
			Collections.sort(sortedList);

			// remove the Shut Off button from the list so we can add it at the end of the list
			List<UnitButton> outputArray = new ArrayList<UnitButton>();
			
			UnitButton shutOffButton = null;
			for (UnitButton button : sortedList) {
				// Parsing is valid because every console button's rule ID came from
				// Integer.toString above. If more than one button has rule 260, only the last one
				// in sorted order is kept; the others are dropped.
				if (Integer.parseInt(button.getCommandRuleID()) == BrivenoTypes.COMMAND_RULE_ID_SYSTEM_OFF_BUTTON) {
					shutOffButton = button;
				}
				else 
				{
					outputArray.add(button); 
				}
			}		
			
			// create a menu button and add it after the other buttons
			UnitButton menuButton = new UnitButton(); 
			menuButton.setUnitButtonType(UnitButton.UnitButtonTypeEnum.MENU);
			menuButton.setCommandRuleID("0");
			menuButton.setCommandID("0");
			menuButton.setText("Menu");
			menuButton.setPayLoadType("");
			outputArray.add(menuButton);

			// make sure this button is last on the list
			if (shutOffButton != null) 
			{
				outputArray.add(shutOffButton);
			}

			return outputArray;
		}
		catch (Exception e)
		{
			Log.e("briveno", e.toString());
			String message = "Failed to parse TerminalButtonData:\n[Exception:" + e + "]";
			throw new BrivenoBaseException(message, e);
		}
		
		
	}

	/**
	 * Parses the bow states data JSON section which contains context information. 
	 * @param jsonResult
	 * @param unitDetails 
	 */
	private void parseBOWStatesData(JSONObject jsonResult, UnitDetails unitDetails) throws JSONException 
	{
		JSONArray jsonList;
		
		jsonList = jsonResult.getJSONArray("BowStatesData");

		for(int i=0; i< jsonList.length(); i++)
		{
			String payloadType =  jsonList.getJSONObject(i).getString("PayloadType");
			String asciiPayload_str =  jsonList.getJSONObject(i).getString("asciiPayload");

			if (payloadType != null) 
			{	
				if ("UnitConfig:UnitsOfMeasure".equals(payloadType)) 
				{
					unitDetails.setUnitsOfMeasure(asciiPayload_str);
				}
				else if ("SpaTemp".equals(payloadType)) 
				{
					unitDetails.setSpaTemp(asciiPayload_str);
				}
				else if ("PoolTemp".equals(payloadType)) 
				{
					unitDetails.setPoolTemp(asciiPayload_str);
				}
				else if ("PoolSpaConfig:PoolSpaSetup".equals(payloadType)) 
				{
					unitDetails.setPoolSpaSetup(asciiPayload_str);
				}
				else if ("PoolSpaConfig:SpaSpillover".equals(payloadType)) 
				{
					unitDetails.setSpaSpilloverSetup(asciiPayload_str);
				}
				else if ("Config:SharedHeaters".equals(payloadType)) {
					// Integer.parseInt throws NumberFormatException on non-numeric text. That is
					// not a JSONException, so it reaches the catch in parseUnitDetails.
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					// Only the exact value 1 counts as true, so "2" gives false; the same applies
					// to every "==1" flag below.
					unitDetails.setSharedHeaters(asciiPayload_int==1);
				}
				
				// process heater 1 commands
				else if ("Button05".equals(payloadType)) {
					unitDetails.getHeater1().setHeaterLabel(asciiPayload_str);
				}
				else if ("Button05:State".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterButtonStatus(asciiPayload_int);
				}
				else if ("Heater1Config:Heater1Enabled".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterEnabled(asciiPayload_int==1);
				}
				else if ("Heater1Config:Heater1Control".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterControl(asciiPayload_int);
				}
				else if ("Heater1PoolSet".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterPoolSet(asciiPayload_int);
				}
				else if ("Heater1SpaSet".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterSpaSet(asciiPayload_int);
				}
				else if ("Heater1Config:GroupHeater1ManualControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterGroupManualControl(asciiPayload_int);
				}
				else if ("Heater1Config:GroupHeater1PoolSetpointControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterGroupPoolSetpointControl(asciiPayload_int);
				}
				else if ("Heater1Config:GroupHeater1SpaSetpointControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater1().setHeaterGroupSpaSetpointControl(asciiPayload_int);
				}
				
				// process heater 2 commands
				else if ("Button07".equals(payloadType)) {
					unitDetails.getHeater2().setHeaterLabel(asciiPayload_str);
				}
				else if ("Button07:State".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterButtonStatus(asciiPayload_int);
				}
				else if ("Heater2Config:Heater2Enabled".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterEnabled(asciiPayload_int==1);
				}
				else if ("Heater2Config:Heater2Control".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterControl(asciiPayload_int);
				}
				else if ("Heater2PoolSet".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterPoolSet(asciiPayload_int);
				}
				else if ("Heater2SpaSet".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterSpaSet(asciiPayload_int);
				}
				else if ("Heater2Config:GroupHeater2ManualControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterGroupManualControl(asciiPayload_int);
				}
				else if ("Heater2Config:GroupHeater2PoolSetpointControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterGroupPoolSetpointControl(asciiPayload_int);
				}
				else if ("Heater2Config:GroupHeater2SpaSetpointControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeater2().setHeaterGroupSpaSetpointControl(asciiPayload_int);
				}
				
				// process solar commands
				else if ("SolarConfig:SolarEnabled".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeaterSolar().setHeaterEnabled(asciiPayload_int==1);
				}
				else if ("CurrentState:SolarOn".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeaterSolar().setHeaterButtonStatus(asciiPayload_int);
				}
				else if ("SolarPoolSet".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeaterSolar().setHeaterPoolSet(asciiPayload_int);
				}
				else if ("SolarSpaSet".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeaterSolar().setHeaterSpaSet(asciiPayload_int);
				}
				else if ("SolarConfig:GroupSolarPoolSetpointControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeaterSolar().setHeaterGroupPoolSetpointControl(asciiPayload_int);
				}
				else if ("SolarConfig:GroupSolarSpaSetpointControl".equals(payloadType)) {
					int asciiPayload_int = Integer.parseInt(asciiPayload_str);
					unitDetails.getHeaterSolar().setHeaterGroupSpaSetpointControl(asciiPayload_int);
				}				
			}
		}
		
	}
}
