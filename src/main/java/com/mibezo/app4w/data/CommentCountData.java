/*
 * Holds a CommentCount in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.CommentCount;

public class CommentCountData extends Obj{
	
	public CommentCount data;

}
