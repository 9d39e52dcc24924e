/*
 * Holds one Comment in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Comment;

public class CommentData extends Obj {
	
	public Comment data;

}
