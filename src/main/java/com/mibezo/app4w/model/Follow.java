package com.mibezo.app4w.model;

/** 是否在关注列表*/
public class Follow {

	/** 是否在关注列表*/
	public String in_whitelist;
}
