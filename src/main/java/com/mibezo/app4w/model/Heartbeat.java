package com.mibezo.app4w.model;

/**心跳*/
public class Heartbeat {

	/** 时间间隔(秒)*/
	public String time_interval;
}
