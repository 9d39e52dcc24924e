/*
 * Wraps the District list that DistrictData carries in its data field.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.District;

import java.util.List;

public class DistrictListData {
	
	public List<District> list;
	
}
