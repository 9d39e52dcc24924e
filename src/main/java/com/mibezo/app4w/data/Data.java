/*
 * Adds a plain String payload in data to Obj's code and error.
 */
package com.mibezo.app4w.data;

public class Data extends Obj {
	
	public String data;

}
