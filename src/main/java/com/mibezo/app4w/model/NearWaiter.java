package com.mibezo.app4w.model;

/**附近技师实体*/
public class NearWaiter {

	/**工作状态 休闲-FREE 预约-BOOKED 勿扰-DO_NOT_DISTURB*/
	public String work_state;
	
	/** 技师id*/
	public String mid;
	
	/** 头像*/
	public Avatar avatar;
	
	/** 纬度*/
	public String lat;
	
	/** 经度*/
	public String lng;
	
	/** 用户头像*/
	public String avatar_url;
	
	/** 性别*/
	public String gender;
	
	/** 昵称*/
	public String nickname;
	
	/**
	 * The counts and the rate here are strings and must be parsed before comparing.
	 */
	public String book_times;//被预约次数
	
	public String genre_id;
	
	public String last_active_time;
	
	public String comment_times;//评论条数
	
	public  String fav_rate;
	/** 头像*/
	public class Avatar 
	{
		
		/** 大图*/
		public String large_image_url;
		
		/** 缩略图*/
		public String small_image_url;
	}

	public String year;
}
