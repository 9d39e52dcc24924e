package com.mibezo.app4w.model;

/**技师对顾客的基本信息*/
public class CustomerInfo {

	/** 技师mid*/
	public String mid;
	
	/** 技师昵称*/
	public String nickname;
	
	/** 性别*/
	public String gender;
	
	/** 年龄*/
	public String year;
	
	/** 是否真实用户*/
	public String nickname_is_real;
	
	/**
	 * city_id is a String here but an int in AreaCities, so convert before matching.
	 */
	public String city_id;
	
	/** 头像*/
	public Avatar avatar;
	
	public String absence_times;//缺席次数
	
	public String book_times;  //多少次预约
	
	public String passport_state;
}
