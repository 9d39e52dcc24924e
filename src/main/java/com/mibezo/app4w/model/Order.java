/*
 * One page of OrderInfo items, plus page number and two seconds-valued settings.
 */
package com.mibezo.app4w.model;

import java.util.List;

/**订单列表*/
public class Order {

	/** 页数-从1开始*/
	public String page;
	public String mobile_display_seconds;
	/**主动确定v*/
	public String confirmation_delay_seconds;
	
	/** 分页列表*/
	public List<OrderInfo> list;
}
