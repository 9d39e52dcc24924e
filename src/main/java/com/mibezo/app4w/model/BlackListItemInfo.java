package com.mibezo.app4w.model;

/**获取黑名单列表子项*/
public class BlackListItemInfo {

	/** 用户id*/
	public String mid;
	
	/** nick*/
	public String nickname;
	
	/** 用户头像*/
	public Avatar avatar;
}
