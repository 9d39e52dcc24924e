/*
 * Holds a SendGroupState record in data beside Obj's code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.SendGroupState;

public class SendGroupStateData extends Obj {
	
	public SendGroupState data;

}
