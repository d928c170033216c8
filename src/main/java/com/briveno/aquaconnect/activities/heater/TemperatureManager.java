/*
 * Holds the unit status listener manager, the unit, its details, the pool/spa mode and the heater
 * info that a temperature screen needs. They are set once in the constructor and read back through
 * getters; there are no setters. TemperatureActivity reads all five from the instance that the
 * application object's getTemperatureManager returns, and each getter returns the stored reference
 * itself.
 */
package com.briveno.aquaconnect.activities.heater;

import com.briveno.aquaconnect.activities.console.UnitStatusListenerManagerDelegate;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.BrivenoTypes.PoolSpaSpilloverModeEnum;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitDetails;

public class TemperatureManager
{
	private UnitStatusListenerManagerDelegate unitStatusListenerManager;
	private Unit unit;
	private UnitDetails unitDetails;
	private PoolSpaSpilloverModeEnum poolSpaSpilloverMode;
	private HeaterInfo heaterInfo;
	
	/**
	 * Values are stored as given with no null checks; TemperatureActivity dereferences the
	 * listener manager, unit, details and heater info in onCreate.
	 */
	public TemperatureManager(UnitStatusListenerManagerDelegate unitStatusListenerManager, Unit unit,
			UnitDetails unitDetails, PoolSpaSpilloverModeEnum poolSpaSpilloverMode, HeaterInfo heaterInfo)
	{
		this.unitStatusListenerManager = unitStatusListenerManager;
		this.unit = unit;
		this.unitDetails = unitDetails;
		this.poolSpaSpilloverMode = poolSpaSpilloverMode;
		this.heaterInfo = heaterInfo;
	}
	
	public UnitStatusListenerManagerDelegate getUnitStatusListenerManager()
	{
		return this.unitStatusListenerManager;
	}
	
	public Unit getUnit()
	{
		return this.unit;
	}
	
	public UnitDetails getUnitDetails()
	{
		return this.unitDetails;
	}
	
	public BrivenoTypes.PoolSpaSpilloverModeEnum getPoolSpaSpilloverMode()
	{
		return this.poolSpaSpilloverMode;
	}
	
	public HeaterInfo getHeaterInfo()
	{
		return this.heaterInfo;
	}
}
