/*
 * Holds a list of strings directly in data beside code and error.
 */
package com.mibezo.app4w.data;

import java.util.List;

public class StringListData extends Obj {

    public List<String> data;
}
