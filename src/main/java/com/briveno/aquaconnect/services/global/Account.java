package com.briveno.aquaconnect.services.global;

/**
 * The logged-in account: the identity and token the service hands out at login, and the
 * credentials that auto-login sends again.
 */
public class Account {

	private String accountID;
	private String username;
	private String password;
	private String token;
	
	
	public String getAccountID() {
		return accountID;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	public String getToken() {
		return token;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setToken(String token) {
		this.token = token;
	}

}
