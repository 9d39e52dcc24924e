/*
 * Reply codes for HTTP requests, matched against Message.what by handlers such as
 * ChatSettingActivity's callback.
 */
package com.mibezo.app4w.lib;

public class HttpConstantsID {

	// 优惠券
	public static final int COUPONS_INFO = 6101;
	public static final int MERCHANT_COUPON = 6102;
	// 我的js
	public static final int MERCHANTS_JS_LIST = 6103;
	// 自动搜索
	public static final int AUTO_SEARCH = 6104;
	// 搜索js
	public static final int SEARCH_WAITER = 6105;
	// 地区
	public static final int DISTRICT = 6106;
	public static final int SIGN = 6107;
	// 价格
	public static final int PRICE = 6108;
	// 拉黑
	public static final int BLACK = 6109;
	// 获取关注
	public static final int GET_FOLLOW = 6111;
	// 添加关注
	public static final int POST_FOLLOW = 6110;
	// 删除关注
	public static final int DELETE_FOLLOW = 6112;
	// 商家端js认证
	public static final int MERCHANTS_DETAIL_INFO = 6102;
	// 获取黑名单
	public static final int GET_BLACK = 6114;
	// 删除黑名单
	public static final int DELETE_BLACK = 6113;

	public static final int POINT_DETAILS = 6115;
	/*商户资料修改*/
	public static final int MODIFY_MERCHANT = 6116;
	/*js类型*/
	public static final int GENRE = 6117;
	
}
