/*
 * Holds the server endpoint addresses, built once during class initialization by appending a path
 * to a base read from the system property service.url. Braced tokens such as {waiter_id},
 * {order_id}, {customer_id}, {comment_id}, {merchant_id} and {token} are left for callers to
 * replace. Entries that end in "/waiters/" expect the caller to append an id and further path. The
 * fields are not final, but reassigning a base after loading does not change the strings already
 * built from it.
 */
package com.mibezo.app4w.util;

public class Urls {

    //正式服务器
    public  static  String  SERVICE_URL =  System.getProperty("service.url", "https://api.service.example/api");
    /**
     * Reads the same property with the same default as SERVICE_URL, so the two bases are equal
     * when the endpoints below are concatenated.
     */
    public static String   SERVICE_URL_HTTPS = System.getProperty("service.url", "https://api.service.example/api");




    /**
     * These four entries and the two Alipay payment-account entries build on the HTTPS base; all
     * other server paths use SERVICE_URL.
     */
    public  static  String postRegister = SERVICE_URL_HTTPS+"/waiters";
    public  static  String postWaitersPassword = SERVICE_URL_HTTPS+"/waiters/password";
    public  static  String postVerifyCodesSms = SERVICE_URL_HTTPS+"/sms/verify_codes";
    public  static  String postLogin  = SERVICE_URL_HTTPS+"/waiters/token/mobile";
    /**
     * Eight entries share this exact "/waiters/" prefix; the caller adds the waiter id and the
     * rest of the path.
     */
    public  static  String postModifInfo = SERVICE_URL+"/waiters/";
    public  static  String postModifAvatar = SERVICE_URL+"/waiters/";
    public  static  String getWaiterInfo = SERVICE_URL+"/waiters/";
    public  static  String nearWaiterInfo =  SERVICE_URL+"/waiters";
    public  static  String postGeo  = SERVICE_URL+"/geo";
    /**
     * Older postGeo above has no placeholder; this one is scoped to one waiter.
     */
    public  static  String postGeoNew  = SERVICE_URL+"/waiters/{waiter_id}/geo";
    public  static  String getWorkState  = SERVICE_URL+"/waiters/";
    public  static  String getBanner   = SERVICE_URL+"/banners/waiter";
    public  static  String getOrderInfo   = SERVICE_URL+"/waiters/";
    public  static  String deleteToken   = SERVICE_URL+"/waiters/";
    public  static  String getCommentData   = SERVICE_URL+"/waiters/";
    public  static  String getOrderCommentData   = SERVICE_URL+"/waiters/";
    public  static  String getOrderCommentCount   = SERVICE_URL+"/waiters/";
    public  static  String getChatUserInfo   = SERVICE_URL+"/chat/userinfo";
    /**
     * postOrderAccept and postOrderReject below resolve to this same address.
     */
    public  static  String postOrderIdState   = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/state";
    public  static  String postCommentReport   = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/comments/{comment_id}/report";
    public  static  String getWaiterCount   = SERVICE_URL+"/waiters/{waiter_id}/orders/count";
    public  static  String getRecentBooked   = SERVICE_URL+"/waiters/{waiter_id}/orders/recent_booked";
    public  static  String  groupMessage     = SERVICE_URL+"/waiters/{waiter_id}/consumers/messages";
    /**
     * post_modify_info, new_postModifInfo, new_getWaiterInfo and get_waitersInfo hold this same
     * address.
     */
    public  static  String  postWaiters =SERVICE_URL+"/waiters/{waiter_id}";
    public  static  String  post_heartbeat = SERVICE_URL+"/waiters/{waiter_id}/heartbeat";
    public  static  String  post_report_js_info = SERVICE_URL+"/waiters/{waiter_id}/report";
    public  static  String  post_applog = SERVICE_URL+"/waiters/applog";
    public  static  String  get_order_info = SERVICE_URL+"/waiters/{waiter_id}/orders";
    public static String post_modify_info = SERVICE_URL+"/waiters/{waiter_id}";
    public static String del_album = SERVICE_URL+"/waiters/{waiter_id}/album";
    public static String del_org_album = SERVICE_URL+"/waiters/{waiter_id}/merchant_album";
    public static String del_order = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}";
    public static String post_confirm_order = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/confirmation";
    public static String get_waitersComments = SERVICE_URL+"/waiters/{waiter_id}/orders/comments";
    public static String get_waitersCommentsByOrderId = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/comments";
    public static String post_modifyOrderTime = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/booked_time";

    /**
     * Equal to get_customer_info_from_order, which is built from the same path.
     */
    public static String  get_customerInfo = SERVICE_URL+"/customers/{customer_id}";
    public static String new_postModifAvatar   = SERVICE_URL+"/waiters/{waiter_id}/avatar";//提交头像
    public static String new_postModifInfo   = SERVICE_URL+"/waiters/{waiter_id}";
    public static String new_getWaiterInfo = SERVICE_URL+"/waiters/{waiter_id}";
    /**
     * getFollowersCount and getConsumersCount further down duplicate the two count addresses here.
     */
    public static String  new_getFollowers  = SERVICE_URL+"/waiters/{waiter_id}/followers";
    public static String  new_getFollowersCount= SERVICE_URL+"/waiters/{waiter_id}/followers/count";
    public static String  new_getConsumers = SERVICE_URL+"/waiters/{waiter_id}/consumers";
    public static String  new_getConsumersCount= SERVICE_URL+"/waiters/{waiter_id}/consumers/count";
    public static String  getDistrict=SERVICE_URL+"/area/districts";
    public static String  getMerchants=SERVICE_URL+"/merchants";
    /**
     * get_delete_black builds this same address, while get_BlackList and post_add_black share the
     * collection path without a customer id.
     */
    public static String  del_BlackListMan= SERVICE_URL+"/waiters/{waiter_id}/blacklist/{customer_id}";
    public static String get_BlackList = SERVICE_URL+"/waiters/{waiter_id}/blacklist";
    public static String post_add_black = SERVICE_URL+"/waiters/{waiter_id}/blacklist";
    public static String post_usage_stat =SERVICE_URL+"/waiters/{waiter_id}/usage_stat";

    public static String post_AlbumImage  = SERVICE_URL+"/waiters/{waiter_id}/album";//提交个人照片
    public static String  post_OrgAlbumImage = SERVICE_URL+"/waiters/{waiter_id}/merchant_album";//商户照片
    public static String get_waitersInfo = SERVICE_URL+"/waiters/{waiter_id}";//获取域能师信息
    /**
     * Same address as nearWaiterInfo near the top.
     */
    public static String get_waiters=SERVICE_URL+"/waiters";//获取域能信息列表
    public static String get_city_list = SERVICE_URL+"/area/cities";//获取城市列表
    public static String get_customer_info_from_order = SERVICE_URL+"/customers/{customer_id}";//获取用户信息
    public static String get_order_details_info = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}";//获取订单信息
    public static String postOrderAccept = SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/state"; //接单
    public static String postOrderReject =  SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/state";//拒绝
    public static String postCheckInfo = SERVICE_URL+"/waiters/{waiter_id}/profile_audited_state";//获取域能师审核信息
    public static String getWarning = SERVICE_URL+"/waiters/certification_standards";//获取认证标准信息
    /**
     * Does not use either base, so the service.url property has no effect on it; the {token}
     * placeholder sits in the fragment after the hash.
     */
    public static String getTimeTable = "http://wxmp.service.example/schedules/flex-timesheet/#/index?token={token}";
    public static String getFollowersCount = SERVICE_URL+"/waiters/{waiter_id}/followers/count";
    public static String getConsumersCount = SERVICE_URL+"/waiters/{waiter_id}/consumers/count";
    public static String postChatStatCount = SERVICE_URL+"/chat/stat";
    public static String get_merchants_detail_info = SERVICE_URL+ "/merchants/{merchant_id}";//商户详细信息
/*我的钱包*/
    public static String get_wallet_Details_list=SERVICE_URL+"/waiters/{waiter_id}/wallet"; //获取钱包详细信息
    public static String get_my_wallet_balance = SERVICE_URL+"/waiters/{waiter_id}/wallet/balance";//获取钱包余额信息
    /**
     * bind_alipay_account uses this same HTTPS address.
     */
    public static String get_payment_account_for_alipay = SERVICE_URL_HTTPS+"/waiters/{waiter_id}/payment_account/alipay";//获取当前支付宝绑定的账号信息
    public static String post_signin = SERVICE_URL +"/waiters/{waiter_id}/signin";//签到接口
    public static String get_my_points_balance = SERVICE_URL +"/waiters/{waiter_id}/points/balance";//我的积分余额
    public static String get_my_points_details = SERVICE_URL +"/waiters/{waiter_id}/points";//我的积分详细记录列表
    /**
     * Sits beside get_withdraw_Limit under the same wallet path.
     */
    public static String post_exchanged_cash = SERVICE_URL+ "/waiters/{waiter_id}/wallet/withdraws"; //提现
    public static String bind_alipay_account = SERVICE_URL_HTTPS +"/waiters/{waiter_id}/payment_account/alipay"; //绑定支付宝账号
    public static String post_follow = SERVICE_URL +"/waiters/{waiter_id}/whitelist"; //添加关注
    /**
     * Uses the whitelist path that post_follow posts to, with a customer id appended.
     */
    public static String      get_delete_follow=SERVICE_URL+"/waiters/{waiter_id}/whitelist/{customer_id}";//取消关注
    public static String get_delete_black=SERVICE_URL+"/waiters/{waiter_id}/blacklist/{customer_id}"; //移出黑名单
    public static String get_withdraw_Limit = SERVICE_URL +"/waiters/{waiter_id}/wallet/withdraw_limit";//提现限制
    /**
     * This and points_rule are fixed page addresses under the base, with no placeholder to
     * replace.
     */
    public static String wallet_rule = SERVICE_URL + "/html/app_waiter_wallet_rule.html";
    public static String points_rule = SERVICE_URL + "/html/app_waiter_points_rule.html";
    public static String post_exchanges_points = SERVICE_URL +"/waiters/{waiter_id}/points/exchanges";
    /**
     * Has no waiter placeholder, unlike most waiter entries.
     */
    public static String get_genres=SERVICE_URL +"/waiters/genres";//获取我的标签

}
