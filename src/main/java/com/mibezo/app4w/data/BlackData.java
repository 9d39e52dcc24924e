/*
 * Adds a single Black record to Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Black;

public class BlackData extends Obj {
	
	public Black data;

}
