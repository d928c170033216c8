package com.briveno.aquaconnect.services.global;

/**
 * Shared constants and enums; the PoolSpaSetup strings must match exactly as written, including
 * case and spacing.
 */
public class BrivenoTypes {

	// PoolSpaSetup supported values
	static public final String PoolSpaSetup_POOL_AND_SPA_STD = "Pool and Spa Std";
	static public final String PoolSpaSetup_POOL_AND_SPA_DE = "Pool and Spa DE";
	static public final String PoolSpaSetup_POOL_ONLY = "Pool Only";
	static public final String PoolSpaSetup_SPA_ONLY = "Spa Only";
	
	
	// Command Rule IDs:
	static public final int COMMAND_RULE_ID_RIGHT_ARROW_BUTTON = 257;
	/**
	 * Command rule IDs are not contiguous: 263, 265 and 267 to 290 have no constant, so do not
	 * derive IDs by arithmetic.
	 */
	static public final int COMMAND_RULE_ID_MENU_BUTTON = 258;
	static public final int COMMAND_RULE_ID_LEFT_ARROW_BUTTON = 259;
	static public final int COMMAND_RULE_ID_SYSTEM_OFF_BUTTON = 260;
	static public final int COMMAND_RULE_ID_MINUS_BUTTON = 261;
	static public final int COMMAND_RULE_ID_PLUS_BUTTON = 262;
	static public final int COMMAND_RULE_ID_FILTER_BUTTON = 264;
	static public final int COMMAND_RULE_ID_AUX1_BUTTON = 266;
	static public final int COMMAND_RULE_ID_2_BY_20_BUTTON = 291;
	
	// Temperature Config
	
	static public final int SET_TEMPERATURE_MIN_TEMP_CELSIUS = 18;
	/**
	 * Celsius and Fahrenheit limits are separate ranges. 18 °C is 64.4 °F, not 65, while 40 °C is
	 * exactly 104 °F.
	 */
	static public final int SET_TEMPERATURE_MAX_TEMP_CELSIUS = 40;

	static public final int SET_TEMPERATURE_MIN_TEMP_FAHRENHEIT = 65;
	static public final int SET_TEMPERATURE_MAX_TEMP_FAHRENHEIT = 104;

	
	// Filter Type
	public enum FilterTypeEnum { NONE, POOL, SPA };

	// HeaterType
	public enum HeaterTypeEnum { NONE, HEATER_1, HEATER_2, SOLAR };
	
	// PoolSpaSpilloverMode

	/*
			This just represents where water is coming from.

			Single Body of Water -            use POOL

			Pool and Spa (Std. Or DE) - when showing Spa elements use SPA, when showing Pool elements use Pool

			Pool and Spa (Std. Or DE) with Spillover Valve On -	use SPILLOVER

	 */

	public enum PoolSpaSpilloverModeEnum { NONE, POOL, SPA, SPILLOVER };

}
