package com.mibezo.app4w.model;

/**最后成功定位信息*/
public class Position {

	/** 经度*/
	public double lon;

	/** 纬度*/
	public double lat;

	/** 时间(单位长整型)*/
	public long time;
}
