/*
 * Holds a WorkSate record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.WorkSate;

public class WorkStateData extends Obj {
	
	public WorkSate data;

}
