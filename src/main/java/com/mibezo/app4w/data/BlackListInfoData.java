/*
 * Adds a BlackListInfo record to the code and error inherited from Obj.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.BlackListInfo;

public class BlackListInfoData extends Obj {
	
	public BlackListInfo data;

}
