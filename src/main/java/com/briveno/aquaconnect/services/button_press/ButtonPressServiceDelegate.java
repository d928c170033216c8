/*
 * Callback pair through which ButtonPressService reports a finished call with a parsed response,
 * or a failure.
 */
package com.briveno.aquaconnect.services.button_press;

public interface ButtonPressServiceDelegate {
    public void buttonPressServiceDidFinishLoading(ButtonPressService sender, ButtonPressServiceResponse buttonPressServiceResponse);
    public void buttonPressServiceFailed(ButtonPressService sender, ButtonPressServiceResponse buttonPressServiceResponse);
}
