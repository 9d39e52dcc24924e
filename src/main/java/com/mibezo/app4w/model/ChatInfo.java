package com.mibezo.app4w.model;

/**环信帐号*/
public class ChatInfo {
	/** 用户鉴权用户名*/
	public String username;
	/** 应用ID*/
	public String appkey;
	/**用户鉴权密码*/
	public String password;
}
