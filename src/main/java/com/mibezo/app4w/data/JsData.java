/*
 * Holds a JsInfo record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.JsInfo;

public class JsData extends Obj{
	
	public JsInfo data;

}
