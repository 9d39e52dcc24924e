package com.mibezo.app4w.model;

//一个积分记录
public class Point {

	/** 标题*/
	public String title;
	
	/** 积分*/
	public String point;
	
	/**
	 * The time is kept as the raw response string and is not parsed here.
	 */
	public String created_time;
}
