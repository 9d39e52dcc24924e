/*
 * Wraps Genre entries, and extends Obj, so it also carries code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Genre;

import java.util.List;

public class GenreListData extends Obj {
	
	public List<Genre> list;
}
