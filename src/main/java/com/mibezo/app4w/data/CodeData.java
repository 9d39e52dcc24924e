/*
 * Adds a Code record in data to Obj's code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Code;

public class CodeData extends Obj {
	
	public Code data;

}
