package com.mibezo.app4w.model;

/**用户头像*/
public class Avatar {

	/** 大图*/
	public String large_image_url;
	
	/** 缩略图*/
	public String small_image_url;
}
