/*
 * Holds a PointListData, which wraps Point entries, beside code and error.
 */
package com.mibezo.app4w.data;

public class PointDetailsData extends Obj {

	public PointListData data;
}
