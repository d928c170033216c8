/*
 * Receives the outcome of each UnitListService call; finish-loading also covers parse exceptions,
 * so check the response flags.
 */
package com.briveno.aquaconnect.services.unit_list;

public interface UnitListServiceDelegate
{
    public abstract void unitListServiceDidFinishLoading(UnitListService service, UnitListServiceResponse response);
    public abstract void unitListServiceFailed(UnitListService service, UnitListServiceResponse response);
}
