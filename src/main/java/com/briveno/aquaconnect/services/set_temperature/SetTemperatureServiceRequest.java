/*
 * Holds the values that SetTemperatureService puts into its request JSON: token, account, unit,
 * heater, target temperature and unit of measurement; heaterInfo travels with the request but is
 * not sent.
 */
package com.briveno.aquaconnect.services.set_temperature;

import com.briveno.aquaconnect.activities.heater.HeaterInfo;

/**
 * Set temperature service request encapsulation class.
 *
 */
public class SetTemperatureServiceRequest
{
	private String token;
	private String accountID;
	private String unitID;
	/**
	 * Stored as text, while determineHeaterIDForHeaterType returns an int, such as 0 for heater 1
	 * in spa mode, so callers turn that int into a String before setting it.
	 */
	private String heaterID;
	private String targetTemperature;
	/**
	 * Sent under the JSON key "measure", not under its own name.
	 */
	private String unitOfMeasurement;
	/**
	 * Not read by callSetTemperatureService when it builds the JSON.
	 */
	private HeaterInfo heaterInfo;
	
	public String getToken()
	{
		return this.token;
	}
	
	public String getAccountID()
	{
		return this.accountID;
	}
	
	public String getUnitID()
	{
		return this.unitID;
	}
	
	public String getHeaterID()
	{
		return this.heaterID;
	}
	
	public String getTargetTemperature()
	{
		return this.targetTemperature;
	}
	
	public String getUnitOfMeasurement()
	{
		return this.unitOfMeasurement;
	}
	
	public HeaterInfo getHeaterInfo()
	{
		return this.heaterInfo;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
	public void setAccountID(String accountID)
	{
		this.accountID = accountID;
	}
	
	public void setUnitID(String unitID)
	{
		this.unitID = unitID;
	}
	
	public void setHeaterID(String heaterID)
	{
		this.heaterID = heaterID;
	}
	
	public void setTargetTemperature(String targetTemperature)
	{
		this.targetTemperature = targetTemperature;
	}
	
	public void setUnitOfMeasurement(String unitOfMeasurement)
	{
		this.unitOfMeasurement = unitOfMeasurement;		
	}
	
	public void setHeaterInfo(HeaterInfo heaterInfo)
	{
		this.heaterInfo = heaterInfo;
	}
}
