package com.mibezo.app4w.model;

/**钱包余额*/
public class WalletBalance {

	/** 账户余额*/
	public String balance;
}
