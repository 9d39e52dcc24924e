/*
 * Holds a WaiterCount in data; it is already Serializable through Obj.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.WaiterCount;

import java.io.Serializable;

public class WaiterCountData extends Obj implements Serializable {
	
	public WaiterCount data;

}
