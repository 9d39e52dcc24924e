package com.mibezo.app4w.model;

/**服务项目*/
public class Genre {

	/** 项目id*/
	public String id;

	/** 项目名称*/
	public String name;
}
