package com.mibezo.app4w.model;

/**Token*/
public class Token {

	/** token*/
	public String token;

	/** 用户mid*/
	public String mid;
	
	/** 环信账号*/
	public ChatInfo chat;
}
