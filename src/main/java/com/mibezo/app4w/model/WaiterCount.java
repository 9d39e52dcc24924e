package com.mibezo.app4w.model;

import java.io.Serializable;

/**技师被预约次数*/
public class WaiterCount implements Serializable {

	/** 预约次数*/
	public String book_times;
	
	/** 评论次数*/
	public String comment_times;
	
	/** 评论等级*/
	public String comment_star;
}
