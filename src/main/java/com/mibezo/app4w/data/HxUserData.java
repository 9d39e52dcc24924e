/*
 * Declares its own code and error rather than extending Obj, and nests HxUser entries under
 * data.list.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.HxUser;

import java.util.List;

public class HxUserData{
	
	public int code;
	public String error;
	public Data data;
	
	public class Data{
		public List<HxUser> list;
	}

}
