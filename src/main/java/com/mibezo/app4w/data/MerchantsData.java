/*
 * Holds a MerchantsListData wrapping Merchants entries, beside Obj's code and error.
 */
package com.mibezo.app4w.data;

public class MerchantsData extends Obj {
	
	public MerchantsListData data;

}
