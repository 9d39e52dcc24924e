/*
 * Wraps the list of Banner entries that BannerData carries in data.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.Banner;

import java.util.List;

public class BannerList {
	
	public List<Banner> list;
}
