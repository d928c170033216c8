/*
 * Holds the logged-in account and its units. The list starts empty rather than null, so
 * numberOfUnits returns 0 before setUnitList. getUnitList returns the stored list itself.
 */
package com.briveno.aquaconnect.services.global;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

	private Account account;
	private List<Unit> unitList = new ArrayList<Unit>();

	
	
	public int numberOfUnits() {
		return unitList.size();
	}
	
	
	public Account getAccount() {
		return account;
	}

	public List<Unit> getUnitList() {
		return unitList;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setUnitList(List<Unit> unitList) {
		this.unitList = unitList;
	}

	

}
