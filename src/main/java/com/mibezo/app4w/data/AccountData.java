/*
 * Pairs the code and error fields from Obj with a User in data.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.User;

public class AccountData extends Obj {
	
	public User data;

}
