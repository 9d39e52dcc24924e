package com.mibezo.app4w.model;

/** 订单详情*/
public class OrderDetailsInfo {

	/** 服务项目*/
	public String service_name;
	
	/** 服务时间*/
	public String service_duration;
	
	/** 服务费用*/
	public String service_price;
	
	/** 服务地址*/
	public String merchant_address;
	
	/** 自动确定*/
	public String confirmation;
	
	/** 商家名称*/
	public String merchant_name;
	
	/** 状态*/
	public String state;
	
	/** 客户mid*/
	public String customer_id;
	
	/** 会话id*/
	public String chat_username;
	
	/** 预约时间*/
	public String booked_time;
	
	/** 提交时间*/
	public String submitted_time;
	
	/** 联系人*/
	public String contact_name;
	
	/** 手机号码*/
	public String contact_mobile;
	
	/** 是否已评*/
	public String has_comment;
}
