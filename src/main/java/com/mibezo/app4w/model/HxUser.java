package com.mibezo.app4w.model;

import java.io.Serializable;

/**技师环信*/
public class HxUser implements Serializable{

	/** 昵称*/
	public String nickname;

	/** 环信ID*/
	public String chat_username;

	/** 技师ID*/
	public String mid;
	
	/** 头像*/
	public Avatar avatar;
}
