/*
 * Holds a Geo record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Geo;

public class GeoData extends Obj {
	
	public Geo data;

}
