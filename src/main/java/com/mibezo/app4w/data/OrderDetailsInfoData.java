/*
 * Holds an OrderDetailsInfo in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.OrderDetailsInfo;

public class OrderDetailsInfoData extends Obj {
	
	public OrderDetailsInfo data;

}
