package com.mibezo.app4w.model;

/**城市中的城区列表*/
public class AreaCities {

	/** 城市id*/
	public int city_id;
	
	/** 城市名称*/
	public String city_name;
}
