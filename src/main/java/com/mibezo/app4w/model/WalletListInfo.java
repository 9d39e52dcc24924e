package com.mibezo.app4w.model;

/**钱包列表子项*/
public class WalletListInfo {

	/** 标题*/
	public String title;
	
	/** 时间*/
	public String created_time;
	
	/** 费用*/
	public String amount;
}
