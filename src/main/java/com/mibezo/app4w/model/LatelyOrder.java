package com.mibezo.app4w.model;

/**最近订单列表*/
public class LatelyOrder {

	/** 订单序列号*/
	public String sn;

	/** 技师mid*/
	public String jid;

	/** 顾客mid*/
	public String cid;
	
	/** 改变时间*/
	public String mtime;

	/** 创建时间*/
	public String ctime;

	/** 预约时间*/
	public String htime;
	
	/**订单状态 等待技师确认中是1，预约成功是2'*/
	public String state;
}
