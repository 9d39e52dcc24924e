/*
 * Holds one MerchantsDetail in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.MerchantsDetail;

public class MerchantsDetailData extends Obj {
	
	public MerchantsDetail data;

}
