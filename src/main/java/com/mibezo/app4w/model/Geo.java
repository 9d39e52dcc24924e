package com.mibezo.app4w.model;

/**Geo*/
public class Geo {

	/** 位置*/
	public String location;

	/** 位置检查时间间隔(秒)*/
	public String check_time_interval;

	/** 允许的最大位置偏移(米)*/
	public String max_ignorable_distance;
}
