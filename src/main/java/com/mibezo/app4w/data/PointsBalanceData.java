/*
 * Holds a PointsBalance record in data beside Obj's code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.PointsBalance;

public class PointsBalanceData extends Obj {
	
	public PointsBalance data;

}
