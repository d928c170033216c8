package com.briveno.aquaconnect.activities.menu;

import com.briveno.aquaconnect.activities.console.UnitStatusListenerManagerDelegate;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitDetails;

/**
 * This is a struct that is used to hold data from one
 * Menu session to the next. The data that is saved is:
 * - the unit_status listener
 * - the unit 
 * - the unit_details
 */
public class MenuManager {

	private UnitStatusListenerManagerDelegate unitStatusListenerManager;
	private Unit unit;
	private UnitDetails unitDetails;
	
	public MenuManager(UnitStatusListenerManagerDelegate unitStatusListenerManager, Unit unit, UnitDetails unitDetails) {
		super();
		
		this.unitStatusListenerManager = unitStatusListenerManager;
		this.unit = unit;
		this.unitDetails = unitDetails;
	}
	
	public UnitStatusListenerManagerDelegate getUnitStatusListenerManager() {
		return unitStatusListenerManager;
	}
	
	public Unit getUnit() {
		return unit;
	}
	
	public UnitDetails getUnitDetails() {
		return unitDetails;
	}
}
