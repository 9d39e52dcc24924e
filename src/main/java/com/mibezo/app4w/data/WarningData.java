/*
 * Holds a Warning record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Warning;

public class WarningData extends Obj {
	
	public Warning data;

}
