package com.mibezo.app4w.model;

import java.util.List;

/**搜索技师*/
public class Search {

	/** 页数-从1开始*/
	public int page;
	
	/** 分页列表*/
	public List<Js> list;
}
