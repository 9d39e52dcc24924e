/*
 * Holds a Search record in data beside Obj's code and error fields.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Search;

public class SearchData extends Obj {

	public Search data;

}
