package com.mibezo.app4w.model;

// 获取预约清单和粉丝列表子项
public class Customer {

	/** 顾客ID*/
	public String id;

	/** 顾客用户ID*/
	public String mid;
	
	/** 顾客环信id*/
	public String hxuid;
	
	/** 顾客昵称*/
	public String nickname;
	
	/** 关注时间*/
	public String following_time;
	
	/** 用户头像*/
	public Avatar avatar;
	
	/** 最新预约时间*/
	public String latest_booked_time;
	
	/** 评价*/
	public String assess;
	
	/** 收藏率*/
	public String bespoke;
	
	/** 性别*/
	public String gender;
	
	/** 年龄*/
	public String year;
	
	/** 经度*/
	public String lng;
	
	/** 纬度*/
	public String lat;
	
	/** 距离*/
	public String dis;
	
	public String nname;
	
	public String ctime;
	
	/**
	 * The counts here arrive as strings and must be parsed before sorting or summing.
	 */
	public String book_times;//预约次数
	
	public String comment_times;//评论多少个
	
	/**
	 * This sits beside hxuid, and both are labelled as the chat id.
	 */
	public String chat_username;//环信 id
}
