package com.mibezo.app4w.model;

import java.io.Serializable;

/**订单列表子项*/
public class OrderInfo implements Serializable {

	/** id*/
	public String order_id;

	/** 状态*/
	public String order_state;
	
	/** 是否已评*/
	public String has_comment;
	
	/** 坐标*/
	public String lat;
	
	/** 坐标*/
	public String lng;
	
	/** 用户mid*/
	public String mid;

	/** 昵称*/
	public String nickname;
	
	/** 性别*/
	public String gender;
	
	/** 年份*/
	public String year;

	/** 项目ID*/
	public String genre_id;
	
	/** 客人手机号码*/
	public String mobile;
	
	/** 客人头像*/
	public Avatar avatar;
	
	/** 预约时间*/
	public String booked_time;
	
	/** 订单提交时间*/
	public String submitted_time;
	
	/** 自动确定*/
	public String confirmation;
	
	/**会话id */
	public String chat_username;
	
	/** 头像*/
	public class Avatar  implements Serializable
	{
		/** 大图*/
		public String large_image_url;
		
		/** 缩略图*/
		public String small_image_url;
	}
}
