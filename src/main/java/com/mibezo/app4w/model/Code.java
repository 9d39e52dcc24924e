package com.mibezo.app4w.model;

/**验证码*/
public class Code {

	/** 验证码*/
	public String verify_code;
	
	/** 有效时长(秒)*/
	public String lifetime;
}
