/*
 * Holds a CustomerInfo in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.CustomerInfo;

public class CustomerInfoData extends Obj {

	public CustomerInfo data;

}
