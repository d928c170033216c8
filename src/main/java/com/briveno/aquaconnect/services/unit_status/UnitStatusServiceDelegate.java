package com.briveno.aquaconnect.services.unit_status;

/**
 * The delegate is used to report back to the service consumer when
 * events occur. Either rendered because a valid response was processed
 * or an error occurred.
 */
public interface UnitStatusServiceDelegate {
    /**
     * Process a failed unit status request.
     * @param service UnitStatusService  The service that was called asynchronously
     * @param parsedResponse UnitStatusServiceResponse  The parsed response from the service call
     */
    void unitStatusServiceFailed(UnitStatusService service, UnitStatusServiceResponse parsedResponse);

    /**
     * Process a completed service call.
     * @param service UnitStatusService  The service that was called asynchronously
     * @param parsedResponse UnitStatusServiceResponse  The parsed response from the service call
     */
    void unitStatusServiceDidFinishLoading(UnitStatusService service, UnitStatusServiceResponse parsedResponse);
}
