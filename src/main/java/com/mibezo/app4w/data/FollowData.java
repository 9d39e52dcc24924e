/*
 * Holds a Follow record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Follow;

public class FollowData extends Obj {
	
	public Follow data;

}
