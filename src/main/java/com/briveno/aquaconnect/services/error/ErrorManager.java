/*
 * Holds shared error constants and builds user-facing error text.
 */
package com.briveno.aquaconnect.services.error;

public class ErrorManager {

	public static final String BRIVENO_BASE_EXCEPTION_NAME = "BrivenoBaseException";
	
	public static final int BRIVENO_ERROR_DATABASE_ERROR = 100;

	public static final String BRIVENO_ERROR_DOMAIN = "briveno";

	public static final String BRIVENO_SESSION_DISRUPTED_MESSAGE = 
			"Your session with the remote service has been closed.\n\nPlease log back in.";

	
	/**
	 * Example: ("Failed", "timeout", 5) yields "Failed\n\nSource Error:\ntimeout\n\nError Code:5".
	 * With null details the Source Error section is dropped, giving "Failed\n\nError Code:5".
	 */
	public String formatErrorMessage(String primaryErrorMessage, String details, int errorCode) {

		String errorMessage;
		
		if (details != null) {
			errorMessage = primaryErrorMessage + "\n\nSource Error:\n"
					+ details + "\n\nError Code:" + errorCode;
		} else {
			errorMessage = primaryErrorMessage + "\n\nError Code:" + errorCode;

		}

		return errorMessage;

	}
	
}
