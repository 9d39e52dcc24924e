/*
 * Holds a CustomerList in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.CustomerList;

public class CustomerData extends Obj {

	public CustomerList data;

}
