package com.mibezo.app4w.model;

import java.io.Serializable;
import java.util.List;

/**技师详细信息*/
public class JsInfo implements Serializable {

	/** 技师mid*/
	public String mid;

	/** 商家id*/
	public String merchant_id;

	/** 昵称*/
	public String nickname;
	
	/** 项目ID*/
	public String genre_id;

	/** 性别*/
	public String gender;
	
	/** 年龄*/
	public String year;
	
	/** 介绍*/
	public String introduce;
	
	/** 照片*/
	public List<Album> album;
	
	/** 认证标志*/
	public String is_certified;
	
	/** 实名认证*/
	public String is_star;
	
	/** 认证时间*/
	public String staff_certified_time;
	
	/** 环信ID*/
	public String chat_username;
	
	/** 技师头像*/
	public Avatar avatar;
	
	/** 商家介绍*/
	public Business business;
	
	
	/** 二维码*/
	public String wxmp_following_qrcode_url;
	
	public String passport_state; //身份证认证
	
	public String profile_audited_state; //个人信息认证
	/**
	 * city_id is a String here but an int in AreaCities, so convert before comparing.
	 */
	public String city_id;
	
	public String waiter_code;
	/** 相册*/
	public class Album  implements Serializable
	{
		
		/** 大图*/
		public String large_image_url;
		
		/** 缩略图*/
		public String small_image_url;
	}

	/** 头像*/
	public class Avatar implements Serializable 
	{
		/** 大图*/
		public String large_image_url;

		/** 缩略图*/
		public String small_image_url;
	}
	
	/** 商家信息*/
	public class Business implements Serializable 
	{
		
		/** 商家id*/
		public String merchant_id;
		
		/** 商家名称*/
		public String merchant_name;
		
		/** 商家电话*/
		public String merchant_phone;
		
		/** 商家地址*/
		public String merchant_address;
		
		/** 商家相册*/
		public List<Org_album> merchant_album;
		
		/** 价格信息*/
		public String price;

		/** 商家介绍*/
		public String merchant_introduce;
		
		/**
		 * Org_album below is an inner class of Business, so serializing one also serializes its
		 * Business and JsInfo. All three must stay Serializable.
		 */
		public String staff_code;
		/** 相册*/
		public class Org_album implements Serializable 
		{

			/** 大图*/
			public String large_image_url;

			/** 缩略图*/
			public String small_image_url;
		}
	}
}
