package com.mibezo.app4w.model;

import java.io.Serializable;
import java.util.List;

/**商家详情*/
public class MerchantsDetail {

	/** 商家ID*/
	public String merchant_id;
	
	/** 项目ID*/
	public List<Genres_id> genres;
	
	/** 商家名称*/
	public String merchant_name;
	
	/** 城区ID*/
	public String city_id;
	
	/** 商家电话*/
	public String phone;
	
	/** 商家地址*/
	public String address;
	
	/** 商家介绍*/
	public String introduce;
	
	/** 商家相册*/
	public List<Merchant_album> album;
	
	/** 价格信息*/
	public String price;
	
	/** 经度*/
	public String lan;
	
	/** 纬度*/
	public String lat;

	/** 商家相册*/
	public class Merchant_album implements Serializable
	{

		/** 大图*/
		public String large_image_url;

		/** 缩略图*/
		public String small_image_url;
	}

	/**
	 * Each list entry wraps one genre_id, so genres is a list of objects, not strings. Unlike
	 * Merchant_album, this class is not Serializable.
	 */
	public class Genres_id 
	{

		/** 项目ID*/
		public String genre_id;
	}
}
