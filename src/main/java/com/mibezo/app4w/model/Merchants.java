package com.mibezo.app4w.model;

/**列出所有商家*/
public class Merchants {
	/** 商家ID*/
	public String merchant_id;
	/** 商家名称*/
	public String merchant_name;
	/** 商家地址*/
	public String address;
}
