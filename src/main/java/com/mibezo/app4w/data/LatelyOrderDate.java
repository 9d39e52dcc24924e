/*
 * Carries a code and a list of LatelyOrder under datas, not under data.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.LatelyOrder;

import java.util.List;

public class LatelyOrderDate {
	
	public int code;
	public List<LatelyOrder> datas;

}
