package com.mibezo.app4w.model;

import java.util.List;

/**钱包明细*/
public class WalletDetailsList {

	/** 钱包列表*/
	public List<WalletListInfo> list;
}
