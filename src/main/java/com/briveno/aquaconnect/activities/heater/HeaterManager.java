/*
 * Groups the listener manager delegate, unit, unit details and pool/spa spillover mode used by
 * heater screens into one object. All four values are set once in the constructor and only read
 * back through getters, since there are no setters.
 */
package com.briveno.aquaconnect.activities.heater;

import com.briveno.aquaconnect.activities.console.UnitStatusListenerManagerDelegate;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.Unit;
import com.briveno.aquaconnect.services.global.UnitDetails;

public class HeaterManager 
{
	private UnitStatusListenerManagerDelegate			unitStatusListenerManager;
	private Unit 										unit;
	private UnitDetails 								unitDetails;
	private BrivenoTypes.PoolSpaSpilloverModeEnum 		poolSpaSpilloverMode;   

	/**
	 * Arguments are stored exactly as given, with no null checks, so a null here comes straight
	 * back from the matching getter.
	 */
	public HeaterManager( UnitStatusListenerManagerDelegate unitStatusListenerManager, 
						  Unit unit, 
						  UnitDetails unitDetails, 
						  BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpilloverMode )
	{
		this.unitStatusListenerManager = unitStatusListenerManager;
		this.unit = unit;
		this.unitDetails = unitDetails;
		this.poolSpaSpilloverMode = poolSpaSpilloverMode;
	}
	
	public UnitStatusListenerManagerDelegate getUnitStatusListenerManager()  
	{ 
		return unitStatusListenerManager; 
	}
	
	public Unit getUnit()	
	{ 
		return unit; 
	}
	
	public UnitDetails getUnitDetails()   
	{ 
		return unitDetails; 
	}
	
	public BrivenoTypes.PoolSpaSpilloverModeEnum getPoolSpaSpilloverMode() 
	{ 
		return poolSpaSpilloverMode; 
	}	
}
