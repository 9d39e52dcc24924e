package com.mibezo.app4w.model;

import java.util.List;

/**评论列表*/
public class CommentList {

	/** 页数*/
	public int page;

	/** 评论列表*/
	public List<Comment> list;
}
