/*
 * Holds one Order in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Order;

public class OrderData extends Obj{
	
	public Order data;

}
