/*
 * Holds a GenreListData, which wraps Genre entries, beside code and error.
 */
package com.mibezo.app4w.data;

public class GenreData extends Obj{
	
	public GenreListData data;

}
