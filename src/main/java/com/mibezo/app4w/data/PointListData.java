/*
 * Wraps Point entries, and extends Obj, so it also has code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Point;

import java.util.List;

public class PointListData extends Obj {
	
	public List<Point> list;
	
}
