/*
 * Callbacks LoginService uses to report a finished or failed login request.
 */
package com.briveno.aquaconnect.services.login;

public interface LoginServiceDelegate {

	void loginServiceDidFinishLoading(LoginService loginService, LoginServiceResponse response);

	void loginServiceFailed(LoginService loginService, LoginServiceResponse response);
}
