package com.mibezo.app4w.model;

/** 安全配置*/
public class Warning {

	/** 违禁内容*/
	public String[] standard;
}
