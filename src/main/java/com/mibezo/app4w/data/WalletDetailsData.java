/*
 * Holds a WalletDetailsList in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.WalletDetailsList;

public class WalletDetailsData extends Obj {
	
	public WalletDetailsList data;

}
