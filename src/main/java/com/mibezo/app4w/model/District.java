package com.mibezo.app4w.model;

//城区ID配置
public class District {

	/** 城区ID*/
	public String district_id;
	
	/** 城区名称*/
	public String district_name;
}
