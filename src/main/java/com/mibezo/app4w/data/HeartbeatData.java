/*
 * Holds a Heartbeat record in data beside Obj's code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Heartbeat;

public class HeartbeatData extends Obj {
	
	public Heartbeat data;

}
