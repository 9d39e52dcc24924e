/*
 * Holds a Token record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Token;

public class TokenData extends Obj {
	
	public Token data;

}
