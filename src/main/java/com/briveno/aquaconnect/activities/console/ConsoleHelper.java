/*
 * Builds console label text for the pool or the spa, picked by the spillover mode. SPA selects spa
 * wording, and any other mode, null included, selects pool wording.
 */
package com.briveno.aquaconnect.activities.console;

import com.briveno.aquaconnect.services.global.BrivenoTypes;
import com.briveno.aquaconnect.services.global.UnitDetails;

public class ConsoleHelper {
    public String getTemperatureMessageForPoolSpaSpilloverMode(BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpilloverMode, UnitDetails unitDetails) {
        String strLbl;
        if (poolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {
            // Temperature and units must both be non-null, else the reading shows as dashes; for
            // example, a spa temperature of 102 with units F gives Current Spa Temp: 102°F.
            if (unitDetails.getSpaTemp() != null && unitDetails.getUnitsOfMeasure() != null) {
                strLbl = "Current Spa Temp: " + unitDetails.getSpaTemp()+'°' + unitDetails.getUnitsOfMeasure();
            } else {
                strLbl = "Current Spa Temp: --";
            }

        } else {
            if (unitDetails.getPoolTemp() != null && unitDetails.getUnitsOfMeasure() != null) {
                strLbl = "Current Pool Temp: " + unitDetails.getPoolTemp()+'°' + unitDetails.getUnitsOfMeasure();
            } else {
                strLbl = "Current Pool Temp: --";
            }
        }
        return strLbl ;
    }

    public String getPool_Spa_Title (BrivenoTypes.PoolSpaSpilloverModeEnum poolSpaSpilloverMode){
        String strLbl;

        if (poolSpaSpilloverMode == BrivenoTypes.PoolSpaSpilloverModeEnum.SPA) {
            strLbl = "Set Spa Temperatures";
        } else {
            strLbl = "Set Pool Temperatures";
        }
        return strLbl;
    }
}
