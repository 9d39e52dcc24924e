/*
 * Base for most data classes: a Serializable pair of an integer code and an error text.
 */
package com.mibezo.app4w.data;

import java.io.Serializable;

public class Obj implements Serializable {
	
	public int code;
	public String error;

}
