package com.mibezo.app4w.model;

/**可用积分*/
public class PointsBalance {

	/** 积分余额 */
	public String balance;
}
