/*
 * Holds a Count in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Count;

public class CountData extends Obj {

	public Count data;

}
