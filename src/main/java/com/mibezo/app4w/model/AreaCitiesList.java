package com.mibezo.app4w.model;

import java.util.List;

//获取城市城区列表
public class AreaCitiesList {

	/** 城区列表*/
	public List<AreaCities> list;
}
