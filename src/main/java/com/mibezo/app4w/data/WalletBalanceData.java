/*
 * Holds a WalletBalance in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.WalletBalance;

public class WalletBalanceData extends Obj {
	
	public WalletBalance data;

}
