/*
 * Wraps the Merchants list that MerchantsData carries in its data field.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Merchants;

import java.util.List;

public class MerchantsListData {
	
	public List<Merchants> list;

}
