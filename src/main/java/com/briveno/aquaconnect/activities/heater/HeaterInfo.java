/*
 * Mutable holder pairing one heater's details with temperature bookkeeping values, from which the
 * display title, status text and indicator image are derived. All three derived getters read
 * heaterDetails, so setHeaterDetails must be called first.
 */
package com.briveno.aquaconnect.activities.heater;

import com.briveno.aquaconnect.R;
import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.HeaterDetails;

public class HeaterInfo
{
	/**
	 * Null until setHeaterDetails is called; the title, status and image getters dereference it
	 * without a check.
	 */
	private HeaterDetails heaterDetails;
	private long lastSetTemperatureTime;
	private int originalTemperature;
	private int workingTemperature;

	public HeaterInfo()
	{
	}
	
	public HeaterDetails getHeaterDetails()
	{
		return heaterDetails;
	}
	
	public long getLastSetTemperatureTime()
	{
		return lastSetTemperatureTime;
	}
	
	public int getOriginalTemperature()
	{
		return originalTemperature;
	}
	
	public int getWorkingTemperature()
	{
		return workingTemperature;
	}
	
	public void setHeaterDetails( HeaterDetails heaterDetails )
	{
		this.heaterDetails = heaterDetails;
	}
	
	public void setLastSetTemperatureTime( long lastSetTemperatureTime )  
	{
		this.lastSetTemperatureTime = lastSetTemperatureTime;
	}
	
	public void setOriginalTemperature( int originalTemperature )
	{
		this.originalTemperature = originalTemperature;
	}
	
	public void setWorkingTemperature( int workingTemperature )
	{
		this.workingTemperature = workingTemperature;
	}
	
	public String getHeaterTitle()	
	{   
		// A solar heater is always titled "Solar"; any other type shows its own label.
		return heaterDetails.getHeaterType() == BrivenoTypes.HeaterTypeEnum.SOLAR ? "Solar" : heaterDetails.getHeaterLabel(); 
	}
	  
	public String getHeaterStatusLabel()
	{       
		// Solar heaters get an empty string; every other heater shows "Auto" only when control is
		// automatic and "Off" in all other cases.
		return heaterDetails.getHeaterType() == BrivenoTypes.HeaterTypeEnum.SOLAR ? "" : heaterDetails.isHeaterControlAuto() ? "Auto" : "Off";
	}
					      		      
	/**
	 * Returns a drawable resource id.
	 */
	public int getHeaterIndicatorLightImage()
	{		   
		// Green when the indicator light is on, grey otherwise.
		return heaterDetails.isHeaterLightIndicatorOn() ? R.drawable.img_light_green : R.drawable.img_light_grey;
	}
}
