package com.mibezo.app4w.model;

import java.util.List;

/**获取粉丝列表和顾客列表*/
public class CustomerList {

	/** 总预约顾客数*/
	public String custom;
	
	/** 总粉丝数*/
	public String follow;
	
	/** 页数*/
	public String page;
	
	/** 顾客列表*/
	public List<Customer> list;
	
	public String v;
}
