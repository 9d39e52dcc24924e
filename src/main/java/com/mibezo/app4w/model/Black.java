package com.mibezo.app4w.model;

/**HX对象是否在黑名单*/
public class Black {

	/** 是否在黑名单*/
	public String in_blacklist;
}
