package com.mibezo.app4w.model;

/**获取评价数总数*/
public class CommentCount {

	/** 好评数*/
	public String rank_good;

	/** 中评数*/
	public String rank_ok;

	/** 差评数*/
	public String rank_bad;

	/** 收藏率*/
	public String fav_rate;
	
	/** 技师被预约次 数*/
	public String book_times;
}
