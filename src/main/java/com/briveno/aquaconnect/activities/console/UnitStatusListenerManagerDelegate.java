/*
 * Declares how UnitStatusServiceDelegate listeners are added to, and removed from, whatever object
 * manages them.
 */
package com.briveno.aquaconnect.activities.console;

import com.briveno.aquaconnect.services.unit_status.UnitStatusServiceDelegate;

public interface UnitStatusListenerManagerDelegate {
	public void addUnitStatusListener(UnitStatusServiceDelegate listener);
	public void removeUnitStatusListener(UnitStatusServiceDelegate listener);
}
