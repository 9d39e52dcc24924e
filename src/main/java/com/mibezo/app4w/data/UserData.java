/*
 * Holds a User in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.User;

public class UserData extends Obj {
	
	public User data;

}
