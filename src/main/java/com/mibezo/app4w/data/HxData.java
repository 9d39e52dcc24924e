/*
 * Holds a list of HxUser directly in data, beside code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.HxUser;

import java.util.List;

public class HxData extends Obj {
	
	public List<HxUser> data;

}
