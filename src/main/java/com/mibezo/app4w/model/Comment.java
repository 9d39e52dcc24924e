package com.mibezo.app4w.model;

import java.util.List;

/**评论子项*/
public class Comment {

	/** id*/
	public String comment_id;

	/** 订单ID*/
	public String order_id;

	/** 评论者ID*/
	public String commentator_id;

	/** 态度*/
	public String star_attitude;

	/** 环境*/
	public String star_environment;

	/** 服务*/
	public String star_service;

	/** 评论内容*/
	public String comment_content;

	/** 评论时间*/
	public String comment_time;

	/** 是否真实头像*/
	public String is_real_avatar;

	/** 昵称*/
	public String nickname;

	/** 长头像*/
	public String avatar_url;

	/** 头像*/
	public Avatar avatar;

	/** 相册*/
	public List<Album> comment_album;

	/**
	 * A non-static inner class, so creating one in code needs an enclosing Comment instance. It
	 * holds one album image in two sizes.
	 */
	public class Album 
	{

		/** 大图*/
		public String large_image_url;

		/** 缩略图*/
		public String small_image_url;
	}	
}
