/*
 * Holds an array of Price items, with no code or error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Price;

public class PriceListData {
	
	public Price[] price;

}
