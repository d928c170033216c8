/*
 * One button on a unit's console, with a status code, command identifiers and a sequence used for
 * ordering. The status helpers compare the string code against the three constants, and the heater
 * and system-off checks inspect payLoadType and commandRuleID. compareTo sorts buttons by
 * ascending sequence.
 */
package com.briveno.aquaconnect.services.global;

public class UnitButton implements Comparable<UnitButton>{

	 /**
	  * Status codes arrive as strings; a value such as "2" matches none of these, so all three
	  * status checks return false for it.
	  */
	 public static final String UnitButtonStatus_OFF = "0";
	 public static final String UnitButtonStatus_ON = "1";
	 public static final String UnitButtonStatus_BLINKING = "3";


	 public enum UnitButtonTypeEnum {
					NONE,
					
					CONSOLE_BUTTON,			// typical button collection (i.e. Filter On, Lights, etc)
					MENU,							// button that leads to submenu
					HEAT_CONTROL				// button represents a heat control (i.e. Heater, Solar)
	 };

	 
	private int sequence;
	private String text;							// displayed button text
	private String commandID;
	private String payLoadType;
	private String commandRuleID;
	private String status;
	private UnitButtonTypeEnum unitButtonType;

	
	public int getSequence() {
		return sequence;
	}
	public String getText() {
		return text;
	}
	public String getCommandID() {
		return commandID;
	}
	public String getPayLoadType() {
		return payLoadType;
	}
	public String getCommandRuleID() {
		return commandRuleID;
	}
	public String getStatus() {
		return status;
	}
	
	public UnitButtonTypeEnum getUnitButtonType() {
		return unitButtonType;
	}
	
	
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setCommandID(String commandID) {
		this.commandID = commandID;
	}
	public void setPayLoadType(String payLoadType) {
		this.payLoadType = payLoadType;
	}
	public void setCommandRuleID(String commandRuleID) {
		this.commandRuleID = commandRuleID;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public void setUnitButtonType(UnitButtonTypeEnum unitButtonType) {
		this.unitButtonType = unitButtonType;
	}
	

	// status checks
	
	public boolean isButtonStatusOn(String buttonStatus){
		return (buttonStatus == null ? false : buttonStatus.equals(UnitButton.UnitButtonStatus_ON));
	}
	
	public boolean isButtonStatusOn(){
		return isButtonStatusOn(status);
	}
	

	public boolean isButtonStatusOff(String buttonStatus){
		// A null status counts as off, while the on and blinking checks return false for null.
		return (buttonStatus == null ? true : buttonStatus.equals(UnitButton.UnitButtonStatus_OFF));
	}
	
	public boolean isButtonStatusOff(){
		return isButtonStatusOff(status);
	}

	
	public boolean isButtonStatusBlinking(String buttonStatus){
		return (buttonStatus == null ? false : buttonStatus.equals(UnitButton.UnitButtonStatus_BLINKING));
	}
	
	public boolean isButtonStatusBlinking(){
		return isButtonStatusBlinking(status);
	}
	
	
	public boolean isButtonHeater1(){
		// payLoadType must be set; a null value throws NullPointerException here and in
		// isButtonHeater2.
		return payLoadType.equals("Button05");
	}

	public boolean isButtonHeater2(){
		return payLoadType.equals("Button07");
	}
	
	public boolean isSystemOffButton(){
		
		// Parses commandRuleID and compares it with 260; a null or non-numeric ID throws
		// NumberFormatException.
		return Integer.parseInt(commandRuleID) == BrivenoTypes.COMMAND_RULE_ID_SYSTEM_OFF_BUTTON;
		
	}
	
	
	// comparator interface method

	@Override
	public int compareTo(UnitButton otherButton) {

		
	      // Explicit comparisons avoid the int overflow that subtracting sequences could cause.
	      // Equal sequences return 0, so a stable sort keeps their prior order.
	      if (this.sequence < otherButton.getSequence()) {
	         return -1;
	      }
	      
	      if (this.sequence > otherButton.getSequence()) {
	         return 1;
	      }
	      
	      return 0;		}

}
