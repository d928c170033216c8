/*
 * Checked exception whose four constructors pass message and cause straight to Exception; the
 * fixed serialVersionUID keeps serialized forms compatible across builds.
 */
package com.briveno.aquaconnect.services.error;

public class BrivenoBaseException extends Exception {

	private static final long serialVersionUID = -4654775675687466L;

	public BrivenoBaseException() {
		super();
	}

	public BrivenoBaseException(String detailMessage) {
		super(detailMessage);
	}

	public BrivenoBaseException(Throwable throwable) {
		super(throwable);
	}

	public BrivenoBaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
