/*
 * Holds a DistrictListData, which wraps District entries, beside code and error.
 */
package com.mibezo.app4w.data;

public class DistrictData extends Obj {
	
	public DistrictListData data;

}
