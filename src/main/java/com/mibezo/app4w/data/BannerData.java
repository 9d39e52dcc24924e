/*
 * Carries Obj's code and error plus a BannerList wrapping the banners.
 */
package com.mibezo.app4w.data;

public class BannerData extends Obj {
	
	public BannerList data;

}
