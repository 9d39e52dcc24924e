/*
 * Holds the parsed nearby-peers response: a page number starting at 1 and that page's peers.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.NearWaiter;

import java.util.List;

/** 附近同行列表（GET /waiters） */
public class NearWaiterData extends Obj {

	public NearWaiterList data;

	public static class NearWaiterList {
		/** 页数-从1开始 */
		public int page;

		public List<NearWaiter> list;
	}
}
