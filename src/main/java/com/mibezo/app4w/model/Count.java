package com.mibezo.app4w.model;

/**获取用户未读消息数量*/
public class Count {

	/** 消息数量*/
	public String count;
}
