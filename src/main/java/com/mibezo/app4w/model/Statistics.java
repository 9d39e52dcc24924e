package com.mibezo.app4w.model;

/**统计-首页*/
public class Statistics {

	/** 好评*/
	public String good;

	/** 中评*/
	public String centre;

	/** 差评*/
	public String bad;
}
