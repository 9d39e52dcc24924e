/*
 * Pairs Obj's code and error with an AreaCitiesList held in data.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.AreaCitiesList;

public class AreaCitiesData extends Obj {
	
	public AreaCitiesList data;
	
}
