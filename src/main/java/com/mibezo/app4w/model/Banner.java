package com.mibezo.app4w.model;

//Banner
public class Banner {

	/** 活动ID*/
	public String banner_id;

	/** 图片地址*/
	public String image_url;

	/** 链接地址*/
	public String link_url;
	
	/** 标题*/
	public String title;
}
