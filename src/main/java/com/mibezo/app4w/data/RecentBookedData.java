/*
 * Declares its own code and error rather than extending Obj, with booked_time strings nested under
 * data.list.
 */
package com.mibezo.app4w.data;

import java.util.List;

public class RecentBookedData {
	
	public int code;
	public String error;
	public RecentBookedList data;
	
	public class RecentBookedList{
		public List<RecentBooked> list;
	}
	
	public class RecentBooked{
		public String booked_time;
	}

}
