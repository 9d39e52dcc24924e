package com.mibezo.app4w.model;

import java.util.List;

/**
 * LocalCache stores this as JSON under global_user, and GlobalCacheUtils keeps the parsed copy in
 * Global.user.
 */
public class User {

	/** 用户ID*/
	public String mid;

	/** 服务号*/
	public String id;

	/** 会话ID*/
	public String hxuid;

	/** 会话Token*/
	public String hxtoken;

	public String token;

	/** 昵称*/
	public String nickname;

	/** 性别*/
	public String gender;

	/** 用户头像*/
	public Avatar avatar;

	/** 项目ID*/
	public String genre_id;

	/** 介绍*/
	public String introduce;

	public String nname;

	/** 评价*/
	public String assess;

	/** 价格*/
	public List<Price> price;

	/** 收藏率*/
	public String bespoke;

	/** 厂家ID*/
	public String jid;

	public String tel;

	/** 号码*/
	public String waiter_code;

	public String dis;

	/** 地点*/
	public String place;

	/** 直推邀请码*/
	public String lead;
	
	/** 服务年数*/
	public String year;
	
	public String age;
	
	public List<Album> album;
	
	/** 个人信息认证*/
	public String profile_audited_state;
	
	/** 服务城区*/
	public String area;
	
	public String passport_state;
	
	/** 个人资质认证*/
	public String staff_audited_state;
	
	/** 商家信息*/
	public Business business;
	
	public String profile_is_secret;

	/**
	 * This is a field initializer, so any User built with the no-arg constructor starts at 1, not
	 * 0.
	 */
	public int mtime=1;  //名师认证
	public String district_id;
	
	public String city_id;
	/** 环信账号*/
	public Chat chat;
	
	public String address;
	
	//1,为男  2 为女
	public int genderInt;
	
	/**
	 * genre is an int while genre_id is a String, and they are separate fields.
	 */
	public int genre;
	/** 用户头像*/
	public class Avatar 
	{

		/** 大图*/
		public String large_image_url;

		/** 缩略图*/
		public String small_image_url;
	}
	
	public class Business
	{
		
		public String merchant_id;
		public String merchant_name;
		public String merchant_phone;
		/** 价格信息*/
		public String  price;
		public String  merchant_address;//商家 地址
		public String  merchant_introduce;//商家 介绍
		public String  staff_code;//个人 編號
		public List<Org_album> merchant_album;
		/** 商家相册*/
		public class Org_album
		{

			/** 大图*/
			public String large_image_url;

			/** 缩略图*/
			public String small_image_url;
		}
	}

	/** 相册*/
	public class Album 
	{

		/** 大图*/
		public String large_image_url;

		/** 缩略图*/
		public String small_image_url;
	}
	
	/**
	 * It has the same three fields as ChatInfo, which Token.chat uses, but the two types are not
	 * interchangeable.
	 */
	public class Chat 
	{
		/**用户帐号*/
		public String username;
		/** 用户鉴权密码*/
		public String password;
		/** 应用ID*/
		public String appkey;		
	}
}
