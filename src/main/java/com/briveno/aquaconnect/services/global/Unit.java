/*
 * Plain data holder for one unit: its ID, facility name, unit type, version and whether it
 * supports setting the heater temperature.
 */
package com.briveno.aquaconnect.services.global;

public class Unit {

	private String unitID;
	private String facilityName;
	private String unitType;
	private String version;
	/**
	 * Defaults to false until setSupportsHeaterSetTemp is called.
	 */
	private boolean supportsHeaterSetTemp;
	
	
	
	public String getUnitID() {
		return unitID;
	}
	public String getFacilityName() {
		return facilityName;
	}
	public String getUnitType() {
		return unitType;
	}
	public String getVersion() {
		return version;
	}
	public boolean getSupportsHeaterSetTemp() {
		return supportsHeaterSetTemp;
	}
	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}
	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setSupportsHeaterSetTemp(boolean supportsHeaterSetTemp) {
		this.supportsHeaterSetTemp = supportsHeaterSetTemp;
	}

	
}
