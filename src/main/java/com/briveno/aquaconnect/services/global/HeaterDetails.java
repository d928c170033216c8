package com.briveno.aquaconnect.services.global;

import com.briveno.aquaconnect.services.global.BrivenoTypes.HeaterTypeEnum;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;

/**
 * State of one heater as reported by the unit; integer flags use 1 for on or included and 0 for
 * off or excluded.
 */
public class HeaterDetails {
	
	/**
	 * Only these two control values are named; isHeaterControlAuto and isHeaterControlOff both
	 * return false for any other value.
	 */
	public static final int HEATER_CONTROL_VALUE_AUTO = 0;		// "Auto Value"
	public static final int HEATER_CONTROL_VALUE_MANUAL_OFF = 1;	// "Manual Off"

	private HeaterTypeEnum heaterType;

	private String heaterLabel;
	
	private boolean heaterEnabled;			// Specifies if this heater is enabled or not
	private int heaterButtonStatus; 		// Specifies the status of the heater button 
											// ON (1) or OFF (0)
	private int heaterControl; 				// Specifies whether the heater is set to "Auto" (0)
											// "Off" (1) or other values
	private int heaterPoolSet; 				// Temperature set point when "Pool/Spillover" (PoolSpaSpilloverMode POOL or SPILLOVER) is selected
	private int heaterSpaSet; 				// Temperature set point when "Spa" (PoolSpaSpilloverMode SPA) is selected
	private int heaterGroupManualControl; 	// Specifies if this heater is part of the heater
											// group. 1 if included in the group and 0 if not
	private int heaterGroupSpaSetpointControl; 	// Specifies if this is part of
												// Spa auto /manual heater
												// group or not
	private int heaterGroupPoolSetpointControl; 	// Specifies if this is part of Pool /Spillover
												// auto /manual heater group or not
	
	
	// constructor
	
	public HeaterDetails(HeaterTypeEnum heaterType){
		
		// heaterEnabled starts false and every int field starts at 0, which reads as Auto control,
		// light off and in no group until set.
		this.heaterType = heaterType;
		
		this.heaterEnabled = false;
		
	}
	
	
	// boolean

	
	public boolean isHeaterEnabled() {
		return heaterEnabled;
	}
	
	
	public boolean isSolarHeater(){
		return heaterType == HeaterTypeEnum.SOLAR;
	}
	

	/**
	 * Manual group membership counts in every mode. Otherwise SPA checks the spa setpoint group,
	 * and every other mode, including NONE and SPILLOVER, checks the pool group.
	 */
	public boolean isPartOfGroupControl(PoolSpaSpilloverModeEnum poolSpaSpilloverMode){
		boolean result = heaterGroupManualControl == 1;
		
		if (!result){
			
			if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA)
				result = heaterGroupSpaSetpointControl == 1;
			else
				result = heaterGroupPoolSetpointControl == 1;
		}
		
		return result;
	}	
	
	
	
	public boolean isHeaterControlAuto(){
		return (heaterControl == HEATER_CONTROL_VALUE_AUTO);
	}
	
	public boolean isHeaterControlOff(){
		return (heaterControl == HEATER_CONTROL_VALUE_MANUAL_OFF);
	}

	
	/**
	 * Only exactly 1 is on and only exactly 0 is off; any other status makes both checks false.
	 */
	public boolean isHeaterLightIndicatorOn(){
		return (heaterButtonStatus == 1);
	}

	public boolean isHeaterLightIndicatorOff(){
		return (heaterButtonStatus == 0);
	}
	

	// methods
	
	
	public int getTemperatureSetPointForPoolSpaSpilloverMode(PoolSpaSpilloverModeEnum poolSpaSpilloverMode){
		int result;
		
		// SPA uses the spa set point; POOL, SPILLOVER and NONE all use the pool set point.
		if (poolSpaSpilloverMode == PoolSpaSpilloverModeEnum.SPA)
			result = heaterSpaSet;
		else
			result = heaterPoolSet;
		
		return result;
		
		
	}
	
	// gets/sets
	
	
	public HeaterTypeEnum getHeaterType() {
		return heaterType;
	}

	public String getHeaterLabel() {
		return heaterLabel;
	}
	
	public int getHeaterButtonStatus() {
		return heaterButtonStatus;
	}

	public int getHeaterControl() {
		return heaterControl;
	}

	public int getHeaterPoolSet() {
		return heaterPoolSet;
	}

	public int getHeaterSpaSet() {
		return heaterSpaSet;
	}

	public int getHeaterGroupManualControl() {
		return heaterGroupManualControl;
	}

	public int getHeaterGroupSpaSetpointControl() {
		return heaterGroupSpaSetpointControl;
	}

	public int getHeaterGroupPoolSetpointControl() {
		return heaterGroupPoolSetpointControl;
	}


	public void setHeaterType(HeaterTypeEnum heaterType) {
		this.heaterType = heaterType;
	}

	public void setHeaterLabel(String heaterLabel) {
		this.heaterLabel = heaterLabel;
	}

	public void setHeaterButtonStatus(int heaterButtonStatus) {
		this.heaterButtonStatus = heaterButtonStatus;
	}

	public void setHeaterEnabled(boolean heaterEnabled) {
		this.heaterEnabled = heaterEnabled;
	}

	public void setHeaterControl(int heaterControl) {
		this.heaterControl = heaterControl;
	}

	public void setHeaterPoolSet(int heaterPoolSet) {
		this.heaterPoolSet = heaterPoolSet;
	}

	public void setHeaterSpaSet(int heaterSpaSet) {
		this.heaterSpaSet = heaterSpaSet;
	}

	public void setHeaterGroupManualControl(int heaterGroupManualControl) {
		this.heaterGroupManualControl = heaterGroupManualControl;
	}

	public void setHeaterGroupSpaSetpointControl(int heaterGroupSpaSetpointControl) {
		this.heaterGroupSpaSetpointControl = heaterGroupSpaSetpointControl;
	}

	public void setHeaterGroupPoolSetpointControl(int heaterGroupPoolSetpointControl) {
		this.heaterGroupPoolSetpointControl = heaterGroupPoolSetpointControl;
	}


	

	
}
