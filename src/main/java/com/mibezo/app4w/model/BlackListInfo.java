package com.mibezo.app4w.model;

import java.util.List;

/**获取黑名单列表*/
public class BlackListInfo {

	/** 页数-从1开始*/
	public String page;
	
	/** 分页列表*/
	public List<BlackListItemInfo> list;
}
