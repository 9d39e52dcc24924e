package com.mibezo.app4w.model;

import java.util.List;

/**技师子项*/
public class Js {

	/** 用户id*/
	public String id;
	
	/** 用户id*/
	public String mid;
	
	/** 昵称*/
	public String nickname;
	public String nname;
	/** 环信用户名*/
	public String hxuid;
	
	/** 用户头像*/
	public Avatar avatar;
	
	/** 距离*/
	public String dis;
	
	/** 经度*/
	public String lng;
	
	/** 纬度*/
	public String lat;
	
	/**工作状态 休闲-FREE 预约-BOOKED 勿扰-DO_NOT_DISTURB*/
	public String work_state;
	
	/** 性别  男-MALE 女-FEMALE*/
	public String gender;
	
	/** 年龄*/
	public String year;
	
	/**
	 * age is a separate string from year, and both may be filled.
	 */
	public String age;
	
	/** 所如技师的ID，非当前技师*/
	public String jid;

	/** 价格*/
	public List<Price> price;
	
	/** 区域*/
	public String area;

	/** 商家地址*/
	public String address;
	
	/** 商家名称*/
	public String merchant_name;
	
	/** 缩略图长图地址*/
	public String avatar_url;
	
	public List<String> ppic;

    /** 是否名师*/
	public int mtime;

	/** 项目ID*/
    public String genre_id;
    
    public String is_star;
    /** 排序值，按服务次数降序排*/
	public int customer;
	
	public String lead;
	
	public String comment_star;
	
	public String comment_times;
	
	public String book_times;
	
	
	/**
	 * fans and genre are ints while the other counts are strings, so their JSON values must be
	 * numbers.
	 */
	public int fans;//粉丝数量

	/**
	 * genre_id above holds the project id as a String, and this int is a separate field.
	 */
	public int genre; 
	
	public String business;
	
	public String tel;
	
	public String assess;//评价
	
	public String bespoke;//收藏率
	
	public String is_certified;
	
	public String last_active_time;
	
	/** 照片*/
	public List<String> album;
	
	/** 地点*/
	public String place;
	
	public String islogin;
	
	public String fav_rate;
	
	public String staff_certified_time;

	/** 头像*/
	public class Avatar 
	{
		/** 大图*/
		public String large_image_url;

		/** 缩略图*/
		public String small_image_url;
	}
}
