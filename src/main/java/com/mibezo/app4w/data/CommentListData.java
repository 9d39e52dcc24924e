/*
 * Holds a CommentList in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.CommentList;

public class CommentListData extends Obj {
	
	public CommentList data;

}
