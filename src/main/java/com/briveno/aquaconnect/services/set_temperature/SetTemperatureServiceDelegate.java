/*
 * Receives the outcome of each SetTemperatureService call.
 */
package com.briveno.aquaconnect.services.set_temperature;

public interface SetTemperatureServiceDelegate
{
    /**
     * Also called after a parsing exception, so check the response's parsed and success flags.
     */
    public abstract void setTemperatureServiceDidFinishLoading(SetTemperatureService service, SetTemperatureServiceResponse response);
    public abstract void setTemperatureServiceFailed(SetTemperatureService service, SetTemperatureServiceResponse response);
}
