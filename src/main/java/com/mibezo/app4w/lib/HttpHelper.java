/*
 * Static client for the app's REST backend, built on xUtils HttpUtils and Gson. Each request
 * method builds its parameters with getTokenParams, sends an asynchronous request, and parses the
 * body with changeGsonToBean into a response class. A code of 0 counts as success. On success the
 * method reports back by sending a Handler message (what is one of the constants below or a
 * HttpConstantsID value), by filling static lists owned by screens, or by writing to LocalCache,
 * Global or SharedPreferences. On failure it shows a toast, usually built with getError or
 * getErrorString. Most methods read the cached token's mid, so they assume someone is logged in.
 * The login path stores the token first and then the user record.
 */
package com.mibezo.app4w.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.activity.BindAlipayAccountActivity;
import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.NearPeerActivity;
import com.mibezo.app4w.activity.NewOrderActivity;
import com.mibezo.app4w.activity.RegisterActivity;
import com.mibezo.app4w.activity.SettingActivity;
import com.mibezo.app4w.data.AccountData;
import com.mibezo.app4w.data.AreaCitiesData;
import com.mibezo.app4w.data.BannerData;
import com.mibezo.app4w.data.BlackData;
import com.mibezo.app4w.data.BlackListInfoData;
import com.mibezo.app4w.data.CodeData;
import com.mibezo.app4w.data.CommentCountData;
import com.mibezo.app4w.data.CommentData;
import com.mibezo.app4w.data.CommentListData;
import com.mibezo.app4w.data.CustomerData;
import com.mibezo.app4w.data.CustomerInfoData;
import com.mibezo.app4w.data.Data;
import com.mibezo.app4w.data.DistrictData;
import com.mibezo.app4w.data.FollowData;
import com.mibezo.app4w.data.GenreData;
import com.mibezo.app4w.data.GeoData;
import com.mibezo.app4w.data.HeartbeatData;
import com.mibezo.app4w.data.JsData;
import com.mibezo.app4w.data.MerchantsData;
import com.mibezo.app4w.data.MerchantsDetailData;
import com.mibezo.app4w.data.NearWaiterData;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.data.OrderData;
import com.mibezo.app4w.data.PaymentAccountAlipayData;
import com.mibezo.app4w.data.PointDetailsData;
import com.mibezo.app4w.data.PointsBalanceData;
import com.mibezo.app4w.data.SearchData;
import com.mibezo.app4w.data.SendGroupStateData;
import com.mibezo.app4w.data.StringListData;
import com.mibezo.app4w.data.TokenData;
import com.mibezo.app4w.data.UserData;
import com.mibezo.app4w.data.WaiterCountData;
import com.mibezo.app4w.data.WalletBalanceData;
import com.mibezo.app4w.data.WalletDetailsData;
import com.mibezo.app4w.data.WarningData;
import com.mibezo.app4w.data.WithdrawLimitData;
import com.mibezo.app4w.fragment.CommentFragment;
import com.mibezo.app4w.fragment.CustomerFragment;
import com.mibezo.app4w.fragment.FansFragment;
import com.mibezo.app4w.fragment.JsFragment;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.Comment;
import com.mibezo.app4w.model.Customer;
import com.mibezo.app4w.model.Js;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.IntentUtils;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Logger;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.BannerWidget;
import com.mibezo.app4w.widget.CustomProgress;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callbacks follow one pattern: onStart optionally shows the shared CustomProgress, and onSuccess
 * often checks for HTTP 200 before parsing. Where that check exists, a non-200 response that
 * reaches onSuccess produces no message to the handler and no error toast.
 */
public class HttpHelper {
	/**
	 * Cache expiry passed to configCurrentHttpCacheExpiry by most requests here; a few calls pass
	 * 10 or 1000 instead.
	 */
	private static final long cacheTime = 100;
	/**
	 * The int constants below are the Message.what values this helper sends to callers' Handlers.
	 * A handler tells results apart only by these values, so a handler that receives several of
	 * them needs distinct numbers for each.
	 */
	public static final int REGISTER_AVATAR = 5008;// 注册时上传头像
	public static final int SEND_SMS = 5006;
	public static final int JS_INFO = 5007;// 获取陪玩信息
	public static final int START_POST_HEART_BEAT = 2008;// 发送心跳
	public static final int MODIFY = 2001;
	public static final int MODIFY_TYPE = 5009;
	public static final int MODIFY_SEX = 2002;
	public static final int MODIFY_POS = 2005;
	public static final int MODIFY_PHOTOS = 2004;
	public static final int MODIFY_CITY = 2003;
	public static final int REPORT_JS_INFO = 2009;// 发送举报陪玩信息成功
	public static final int REPORT_JS_INFO_ERROR = 2010;// 发送举报陪玩信息失败
	public static final int MODIFY_HEAD = 5031;
	public static final int CUSTOMER_INFO = 5012;
	public static final int FANS_INFO = 5013;
	public static final int NO_DATA_INFO = 5014;
	public static final int HUAN_XIN_ORDER = 5019;
	public static final int COMMENT_COUNT = 5020;
	public static final int COMMENT = 5021;
	public static final int JUBAO = 5022;
	public static final int MODIFY_ORDER_TIME = 5023;
	public static final int ORDER_DATA = 5018;
	public static final int NEAR_INFO = 5011;// 获取周围的人信息
	public static final int REPLACE_INFO = 5010;// 获取代替该人信息
	public static final int ACCOUNT_ACTIVITY_QUERY_DATA = 2006;
	public static final int JS_INFO_DATA = 6028;
	public static final int ACCOUNT_QUERY_WAITER_COUNT = 2007;
	public static final int JS_ORDER_COUNT = 6015;
	public static final int JSINFO = 6007;

	public static final int GROUP_SEND = 5017;// 群发
	public static final int GROUP_STATE_CAN = 5015;// 群发可用
	public static final int GROUP_STATE_NO = 5016;// 群发不可用
	public static final int DISTRICT = 5029;// 获取地区
	public static final int MERCHANTS = 5030;// 获取商家列表
	public static final int CHECK = 5032;// 检查信息是否完成
	public static final int POST_ORDER_ACCEPT_SUCCESS = 6023;
	public static final int POST_ORDER_REJECT_SUCCESS = 6024;
	public static final int WARNING = 6026;
	public static final int WAITER_COMMENT = 5028;
	public static final int DEL_BLACK_MAN = 2013;
	public static final int GET_BLACK_LIST_DATA = 2011;
	public static final int EXCHANGED_CASH_SUCCESS = 8455;
	public static final int GET_PAYMENT_ACCOUNT_FOR_ALIPAY = 7016;// 查询绑定的支付宝账号
	public static final int MY_WALLET_BALANCE = 7015;// 查询钱包余额
	public static final int POST_CHECK_INFO = 6025;
	public static final int WALLET_DETAILS_DATA = 7014;// 查询收支明细
	public static final int MY_POINTS_BALANCE = 7017;// 查询积分余额
	public static final int MODIFY_ORG = 5033;
	public static final int GET_WITHDRAW_LIMIT = 8666;// 获取标准可提现积分
	public static final int POST_EXCHANGES_POINTS_SUCCESS = 8777;
	public static final int CONFIRM_ORDER_LIST = 984;
	public static final int GET_CUSTOMER_INFO = 8741;

	/**
	 * Shared relogin dialog builder used by getErrorString. While it is non-null, a later 401
	 * calls show() on the same builder again instead of building a new one with the new context.
	 */
	public static AlertDialog.Builder loginDialog = null;

	public static boolean hasAlipayAccount = false;
	
	/**
	 * Many methods assign a fresh HttpUtils here just before calling send. Other methods use a
	 * local instance instead. Replacing this field does not affect a request already sent, because
	 * send was called on the instance that existed at that moment.
	 */
	public static HttpUtils http;
	/**
	 * Shared Gson used to serialise response data before it is stored in LocalCache.
	 */
	public static Gson gson = new Gson();
	
	/**
	 * Parses a JSON body into cls. If Gson throws, it shows a generic toast and returns null. For
	 * that reason every caller checks for null before reading code, and a parse failure usually
	 * leads to a second toast through getError(null).
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(gsonString, cls);
		} catch (Exception e) {
			Utils.showToast(JcjApp.getInstance(),"服务器开小差了，请稍后再试~~！");
		}

		return t;
	}

	/**
	 * 请求返回码错误处理
	 * */
	public static String getErrorString(Context context, HttpException e) {
		// Default text returned for any status code other than 401, 501 or 408.
		String errString = "无网络连接";
		// On 401 the stored session is treated as invalid: the phone number is kept, the saved
		// password is blanked, LocalCache is cleared, and the relogin dialog is shown.
		if (e.getExceptionCode() == 401) {
			// Index 0 of getUserInfo() is passed back as the phone argument of saveUserInfo.
			// Saving it with an empty password keeps the account number while dropping the
			// credential.
			String userPhoneStr = Session.getInstance().getUserInfo()[0];
			errString = "您的账户可能在其它设备上登录，请重新登录。";
			Session.getInstance().saveUserInfo(userPhoneStr, "");
			LocalCache.clear();
			// The builder is created only the first time. Its single button starts the login flow
			// and clears loginDialog, so the next 401 after that builds the dialog again.
			if (loginDialog == null) {
				loginDialog = new android.app.AlertDialog.Builder(context)
						.setCancelable(false)
						.setItems(new String[] { "您的账户可能在其它设备上登录，请重新登录!" },
								null)
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// startActivityNeedLogin receives a listener whose
										// afterLogin opens MainActivityByRefresh. The main screen
										// is therefore reached only after a successful relogin.
										JcUtil.startActivityNeedLogin(context,
												new LoginManager.OnLoginListener() {

													@Override
													public void afterLogin() {
														Intent i = new Intent(
																JcjApp.getInstance(),
																MainActivityByRefresh.class);
														context.startActivity(i);
													}
												});

										dialog.dismiss();
										// Clearing the field here lets the next 401 create a new
										// builder tied to whatever context reports it.
										loginDialog = null;
									}
								});
				loginDialog.show();
			} else {
				loginDialog.show();
			}
		} else if (e.getExceptionCode() == 501) {
			errString = "";
		} else if (e.getExceptionCode() == 408) {
			errString = "";
		}

		return errString;
	}

	/**
	 * 获取请求头参数（包含标识信息、Token信息）
	 */
	public static RequestParams getTokenParams(boolean isNeedToken) {
		// Every request carries the app version header. The Authorization header is added only
		// when isNeedToken is true and a token is cached; for a token "abc" the header value is
		// "Bearer abc". Passing false sends no credential even while logged in.
		RequestParams params = new RequestParams();
		params.setHeader("FL_WAITER_APP_VERSION",
				Tools.getVersion(JcjApp.getInstance()));
		if (GlobalCacheUtils.getGlobalToken() != null && isNeedToken) {
			params.setHeader("Authorization", "Bearer "
					+ GlobalCacheUtils.getGlobalToken().token);
		}
		return params;
	}

	// 错误返回码判断，返回错误信息字符串
	public static String getError(Obj obj) {
		// A null obj means the body could not be parsed (see changeGsonToBean), so a generic text
		// is returned. Otherwise the server's own error field is shown.
		return obj == null ? " 服务器开小差了，请稍后再试~~！" : obj.error;
	}

	/**
	 * 修改单项信息，成功后提示
	 * */

	public static void modify(final Context context, String modifyStr, String param,
			String url, final Handler handler) {
		// Sends a single form field named param with value modifyStr to url. On success it posts
		// MODIFY and toasts a save confirmation.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		// The caller chooses both the field name and the endpoint, so any one-field update can go
		// through this method.
		params.addBodyParameter(param, modifyStr);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						// The progress indicator is already hidden at this point, so a non-200
						// response ends silently.
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(MODIFY);
								Utils.showToast(JcjApp.getInstance(), "保存成功");

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						// On failure only a 401 produces a toast. Other failure codes just hide
						// the progress. Unlike most methods here, this path does not go through
						// getErrorString, so no relogin dialog appears.
						if (error.getExceptionCode() == 401) {
							JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
						}

					}
				});
	}
	
	
	/**
	 * 商家信息修改
	 */

	public static void modifyMerchant(final Context context, String modifyStr,
			String param, String url, final Handler handler) {
		// Same request as modify, but success is reported only through
		// HttpConstantsID.MODIFY_MERCHANT, with no confirmation toast.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter(param, modifyStr);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(HttpConstantsID.MODIFY_MERCHANT);
								

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						if (error.getExceptionCode() == 401) {
							JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
						}

					}
				});
	}
	
	/**
	 * 修改单项信息，成功时不提示
	 * */

	public static void modifyNoPrompt(final Context context, String modifyStr,
			String param, String url, final Handler handler) {
		// Variant of modify that shows no progress at start and no toast on success. The error and
		// failure paths still call hideProgress to close any indicator the caller opened.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter(param, modifyStr);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(MODIFY);

							} else {
								CustomProgress.getInstance().hideProgress();
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						if (error.getExceptionCode() == 401) {
							JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
						}

					}
				});
	}

	/**
	 * 切换城市
	 * */

	public static void modifyCity(final Context context, String modifyStr,
			String param, String url, final Handler handler) {
		// Same request as modify, but the success toast confirms a city switch. The handler still
		// receives MODIFY, so it cannot tell this result apart from other single-field edits.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter(param, modifyStr);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(MODIFY);
								Utils.showToast(JcjApp.getInstance(), "切换成功");

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						if (error.getExceptionCode() == 401) {
							JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
						}

					}
				});
	}
	/**
	 * 获取推荐列表
	 * */
	public static void getJsListInfo(final Context context, final Handler handler,
			final int page, String gender, String state, String orderby,
			String genre_id, final String sort_type) {
		// Loads one page of the recommended list into one of four static lists in JsFragment. The
		// list is chosen by sort_type: "liveness", "hot", "good_rate", or any other value for
		// distance. No token is sent.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		params.addQueryStringParameter("lat",
				"" + Session.getInstance().getLatitude());
		params.addQueryStringParameter("lng",
				"" + Session.getInstance().getLongitude());
		// 选取的城市

		if (GlobalCacheUtils.getGlobalUser()!=null &&
				GlobalCacheUtils.getGlobalUser().city_id != null
				&& !"0".equals(GlobalCacheUtils.getGlobalUser().city_id)) {
			params.addQueryStringParameter("city_id",
					GlobalCacheUtils.getGlobalUser().city_id);
		}else{
			if(Session.getInstance().getCity()!=null){
				SharedPreferences sp = context.getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
				if(sp.getString(Session.getInstance().getCity(), null)!=null){
					params.addQueryStringParameter("city_id",
							sp.getString(Session.getInstance().getCity(), "1"));
				}
			}else if(GlobalCacheUtils.getGlobalUser()!=null && "register".equals(GlobalCacheUtils.getGlobalUser().passport_state)&&"0".equals(GlobalCacheUtils.getGlobalUser().city_id)){
					params.addQueryStringParameter("city_id", "1");
			}else{
				params.addQueryStringParameter("city_id", "1");
			}
		}
		
		// The page number is sent as a string. Optional filters are added only when present, and a
		// genre_id of "0" is treated as no filter.
		params.addQueryStringParameter("page", "" + page);
		if (orderby != null) {
			params.addQueryStringParameter("orderby", orderby);
		}
		if (gender != null) {
			params.addQueryStringParameter("gender", gender);
		}
		if (genre_id != null && !"0".equals(genre_id)) {
			params.addQueryStringParameter("genre_id", genre_id);
		}

		http.send(HttpRequest.HttpMethod.GET, Urls.get_waiters, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						// The first page clears the target list before any results arrive, so page
						// 1 always starts a fresh list and later pages append.
						if (page == 1) {
							CustomProgress.getInstance().showProgress(context);
							if ("liveness".equals(sort_type)) {
								JsFragment.listData_liveness.clear();
							}else if("hot".equals(sort_type)){
								JsFragment.listData_hot.clear();
							}else if("good_rate".equals(sort_type)){
								JsFragment.listData_good.clear();
							}else{
								JsFragment.listData_distance.clear();
							}

						}
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						SearchData data = changeGsonToBean(responseInfo.result
								.toString(), SearchData.class);
						if (data != null && data.code == 0) {
							// 未登录时没有自己，列表全部保留
							String selfMid = GlobalCacheUtils.getGlobalToken() == null ? null : GlobalCacheUtils.getGlobalToken().mid;
							if ("liveness".equals(sort_type)) {
								for (Js js : data.data.list) {
									if (!js.mid.equals(selfMid)) {
										JsFragment.listData_liveness.add(js);
									}
								}
							} else if ("hot".equals(sort_type)) {
								for (Js js : data.data.list) {
									if (!js.mid.equals(selfMid)) {
										JsFragment.listData_hot.add(js);
									}
								}
							} else if ("good_rate".equals(sort_type)) {
								for (Js js : data.data.list) {
									if (!js.mid.equals(selfMid)) {
										JsFragment.listData_good.add(js);
									}
								}
							} else {
								for (Js js : data.data.list) {
									if (!js.mid.equals(selfMid)) {
										JsFragment.listData_distance.add(js);
									}
								}
							}

							// obj carries the number of items the server returned, boxed as an
							// Integer, counted before the self filter. A page holding only the
							// user's own entry therefore still reports 1.
							Message msg = handler.obtainMessage();
							msg.what = JSINFO;
							msg.obj = data.data.list.size();
							handler.sendMessage(msg);

						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));

					}
				});
	}
	
	/**
	 * 获取附近同行列表，填入NearPeerActivity.list（不含自己）
	 * */
	public static void getNearWaiters(final Context context, final Handler handler,
			final int page, String gender, String orderby, String genre_id, String dis) {
		// Appends one page of nearby waiters to NearPeerActivity.list, excluding the current user.
		// The list is never cleared here, so the caller resets it before loading page 1.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		params.addQueryStringParameter("lat",
				"" + Session.getInstance().getLatitude());
		params.addQueryStringParameter("lng",
				"" + Session.getInstance().getLongitude());
		params.addQueryStringParameter("page", "" + page);
		// orderby and gender are always added. genre_id is skipped when it is null or "0", and dis
		// is skipped when it is null or empty.
		params.addQueryStringParameter("orderby", orderby);
		params.addQueryStringParameter("gender", gender);
		if (genre_id != null && !"0".equals(genre_id)) {
			params.addQueryStringParameter("genre_id", genre_id);
		}
		if (dis != null && !"".equals(dis)) {
			params.addQueryStringParameter("dis", dis);
		}

		http.send(HttpRequest.HttpMethod.GET, Urls.nearWaiterInfo, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						NearWaiterData data = changeGsonToBean(responseInfo.result
								.toString(), NearWaiterData.class);
						if (data != null && data.code == 0) {
							for (NearWaiter w : data.data.list) {
								// The own-mid comparison dereferences the cached token, so this
								// callback needs a logged-in token to exist when the response
								// arrives.
								if (!w.mid.equals(GlobalCacheUtils.getGlobalToken().mid)) {
									NearPeerActivity.list.add(w);
								}
							}
							Message msg = handler.obtainMessage();
							msg.what = NEAR_INFO;
							// arg1 holds the server's item count before filtering. Callers can
							// compare it with the page size to detect the last page.
							msg.arg1 = data.data.list.size();
							handler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 修改性别
	 * */

	public static void modifySex(String modifyUrl, final String sex,
			final Handler handler) {
		// Posts the gender field to modifyUrl and reports MODIFY_SEX. No progress is shown and no
		// cache expiry is set.
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("gender", sex);

		http.send(HttpRequest.HttpMethod.POST, modifyUrl, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(MODIFY_SEX);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (error.getExceptionCode() == 401) {
							JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
						}

					}
				});
	}

	/**
	 * 登录
	 * */

	public static void login(final String phoneNum, final String password,
			SharedPreferences mSharedPreferences, final Context context) {
		// Signs in with the phone and password. On success it stores the token, saves the
		// credentials to Session, logs into the chat service, uploads the location, and fetches
		// the account record.
		JcjApp.isEdit = true;
		http = new HttpUtils(Tools.getUserAgentString());
		// The token flag is true, so any token still cached from an earlier session is sent along
		// with the credentials.
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("mobile", phoneNum);
		params.addBodyParameter("password", password);

		http.send(HttpRequest.HttpMethod.POST, Urls.postLogin, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();

						// The progress is attached to LoginActivity.instance rather than a
						// passed-in context, so this method expects the login screen to exist.
						CustomProgress.getInstance().showProgress(
								LoginActivity.instance);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							TokenData data = changeGsonToBean(responseInfo.result
									.toString(), TokenData.class);
							// isLogining is reset as soon as any 200 response is parsed, whether
							// or not the login succeeded, so the login screen can accept another
							// attempt.
							LoginActivity.isLogining = false;
							if (data != null && data.code == 0) {
								// The token must be stored before the three calls below: loginHX,
								// postGeo and getAccountInfo each read
								// GlobalCacheUtils.getGlobalToken() to get the mid or the chat
								// credentials.
								LocalCache.putGlobalToken(gson
										.toJson(data.data));
								// 保存登录账号
								Session.getInstance().saveUserInfo(phoneNum,
										password);
								loginHX();
								postGeo();
								getAccountInfo(context);
								

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						LoginActivity.isLogining = false;
						JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");

					}
				});
	}
	/**
	 * 服务器返回token后，调用该函数获得数据
	 * 
	 */

	public static void getAccountInfo(final Context context) {
		// Fetches the current waiter's record through the {waiter_id} URL template. On success it
		// caches the record, runs LoginManager.afterLogin, logs into chat again, and closes the
		// login screen. Nothing is sent to a handler.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		String baseUrl = Urls.new_getWaiterInfo.replace(
				"{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		http.send(HttpRequest.HttpMethod.GET, baseUrl, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						UserData data = changeGsonToBean(responseInfo.result
								.toString(), UserData.class);
						if (data != null && data.code == 0) {
							// The user record is written before LoginManager.afterLogin runs, so
							// login listeners can already read it from GlobalCacheUtils.
							LocalCache.putGlobalUser(gson.toJson(data.data));
							LoginManager.afterLogin();
							loginHX();
							// The catch swallows any exception from finishing the login screen,
							// for example when LoginActivity.instance is null because login was
							// started elsewhere.
							try {
								LoginActivity.instance.finish();
							} catch (Exception e) {
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context, error));
					}
				});
	}
	/**
	 * 登录环信聊天服务器
	 * */
	public static void loginHX() {
		// The chat app key is taken from the token and set before login. The chat username and
		// password also come from the token, so this requires a stored token that carries a chat
		// section.
		EMChatConfig.getInstance().APPKEY=GlobalCacheUtils.getGlobalToken().chat.appkey;
		EMChatManager.getInstance().login(
				GlobalCacheUtils.getGlobalToken().chat.username,
				GlobalCacheUtils.getGlobalToken().chat.password, new EMCallBack() {// 回调

					@Override
					public void onSuccess() {
						Logger.d("main", "登陆聊天服务器成功！");
						// 加载所有会话
						EMChatManager.getInstance().loadAllConversations();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						Logger.d("main", "登陆聊天服务器失败！");
					}
				});
	}

	/**
	 * 检测修改信息是否完成(主界面)
	 * */
	public static void checkIsCompleteInfoMain(final Handler handler) {
		// Refetches the current waiter through the getWaiterInfo prefix with the mid appended,
		// then caches the record. It sends CHECK with the whole UserData so the caller can inspect
		// which fields are filled. Failures are ignored.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);

		RequestCallBack<Object> rc = new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				UserData data = changeGsonToBean(responseInfo.result.toString(),
						UserData.class);
				if (data != null && data.code == 0) {
					LocalCache.putGlobalUser(gson.toJson(data.data));
					Message msg = handler.obtainMessage();
					msg.what = CHECK;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		};
		http.send(HttpRequest.HttpMethod.GET, Urls.getWaiterInfo
				+ GlobalCacheUtils.getGlobalToken().mid, params, rc);
	}

	
	/**
	 * 上传当前位置
	 * */

	public static void postGeo() {
		// The server-provided location settings are persisted in the "mibezo" preferences.
		final SharedPreferences mSharedPreferences = JcjApp.getInstance()
				.getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		// Uses a local HttpUtils, leaving the shared http field untouched.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());

		// The try covers building the request as well. If no token is cached, the mid lookup
		// throws and the upload is skipped without any message.
		try {
			RequestParams params = getTokenParams(true);
			params.addBodyParameter("lng", ""
					+ Session.getInstance().getLongitude());
			params.addBodyParameter("lat", ""
					+ Session.getInstance().getLatitude());
			String url = Urls.postGeoNew.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {

						@Override
						public void onSuccess(
								ResponseInfo<Object> responseInfo) {
							GeoData data = changeGsonToBean(responseInfo.result
									.toString(), GeoData.class);
							if (data != null && data.code == 0) {
								// check_time_interval and max_ignorable_distance are stored as
								// strings, each in its own edit and commit.
								mSharedPreferences.edit()
										.putString(
												"check_time_interval",
												data.data.check_time_interval)
										.commit();
								mSharedPreferences
										.edit()
										.putString(
												"max_ignorable_distance",
												data.data.max_ignorable_distance)
										.commit();

							} else {
								// The error path toasts on LoginActivity.instance and resets
								// isLogining, so it is tied to the login flow that calls this
								// method.
								Utils.showToast(LoginActivity.instance, getError(data).toString());
								LoginActivity.isLogining = false;
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LoginActivity.isLogining = false;

						}
					});
		} catch (Exception e) {

		}

	}
	/**
	 * 绑定页面中获取验证码
	 * */
	public static void sendSMSBindPaymentAccount(Context context,
			final String userPhoneNum, final Handler handler) {
		// Requests a verification SMS of type "bind_payment_account" for a logged-in waiter. The
		// token is attached here, unlike sendSMS.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("mobile", userPhoneNum);
		params.addBodyParameter("passport_type", "waiter");
		params.addBodyParameter("sms_type", "bind_payment_account");
		// isSend is cleared before the request is sent. BindAlipayAccountActivity owns this flag.
		BindAlipayAccountActivity.isSend = false;

		http.send(HttpRequest.HttpMethod.POST, Urls.postVerifyCodesSms, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CodeData data = changeGsonToBean(
									responseInfo.result.toString(),
									CodeData.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = SEND_SMS;
								// The verification code returned by the server is passed to the
								// handler as obj along with SEND_SMS.
								msg.obj = data.data.verify_code;// 验证码
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data));
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");

					}
				});
	}
	/**
	 * 获取验证码，发送到手机上
	 * 
	 * @param forget
	 *            true为重置密码，false为注册
	 */
	public static void sendSMS(boolean forget, String username, Context context,
			Handler handler) {
		// Requests a verification SMS without a token. The value of forget picks "reset_password"
		// when true and "register" when false.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		params.addBodyParameter("mobile", username);
		params.addBodyParameter("passport_type", "waiter");
		if (forget) {
			params.addBodyParameter("sms_type", "reset_password");
		} else if (!forget) {
			params.addBodyParameter("sms_type", "register");
		}
		// Clears RegisterActivity.isSend before sending. That static flag belongs to the
		// registration screen.
		RegisterActivity.isSend = false;

		http.send(HttpRequest.HttpMethod.POST, Urls.postVerifyCodesSms, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {

							CodeData data = changeGsonToBean(
									responseInfo.result.toString(),
									CodeData.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = SEND_SMS;
								msg.obj = data.data.verify_code;// 验证码
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data));
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");

					}
				});
	}
	/**
	 * 注册，忘记密码，注册成功后进行登录操作
	 * */
	public static void register(final boolean forget, final String username,
			final String password, final String codeStr,
			final String invitationCode, final Context context,
			final SharedPreferences mSharedPreferences) {
		// Registers a new account, or resets a password when forget is true. Both paths send
		// mobile, password and verify_code. Registration also adds invite_code and the install
		// channel, and posts to postRegister instead of postWaitersPassword.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = getTokenParams(false);
		if (forget) {
			params.addBodyParameter("mobile", username);
			params.addBodyParameter("password", password);
			params.addBodyParameter("verify_code", codeStr);
		} else if (!forget) {
			params.addBodyParameter("mobile", username);
			params.addBodyParameter("password", password);
			params.addBodyParameter("verify_code", codeStr);
			params.addBodyParameter("invite_code", invitationCode);
			params.addBodyParameter("channel_name", Tools.getInstallChannel());
		}

		http.send(HttpRequest.HttpMethod.POST, forget ? Urls.postWaitersPassword
				: Urls.postRegister, params, new RequestCallBack<Object>() {
			public void onStart() {
				super.onStart();
				CustomProgress.getInstance().showProgress(RegisterActivity.instance);
			}

			public void onSuccess(ResponseInfo<Object> responseInfo) {
				Obj obj = changeGsonToBean(responseInfo.result.toString(),
						Obj.class);
				CustomProgress.getInstance().hideProgress();
				// After a successful registration a second request logs in with the same
				// credentials. After a password reset, the user is sent straight to the main
				// screen.
				if (obj != null && obj.code == 0) {
					if (!forget) {
						// The nested login repeats the steps of login(): store the token, save the
						// credentials, log into chat, upload the location. It then opens the main
						// screen with IntentUtils.startActivityAndFinish instead of calling
						// getAccountInfo.
						HttpUtils http = new HttpUtils(Tools.getUserAgentString());
						RequestParams params = getTokenParams(false);
						params.addBodyParameter("mobile", username);
						params.addBodyParameter("password", password);
						http.send(HttpRequest.HttpMethod.POST,
								Urls.postLogin, params,
								new RequestCallBack<Object>() {
									@Override
									public void onSuccess(
											ResponseInfo<Object> responseInfo) {
										TokenData token = changeGsonToBean(
												responseInfo.result.toString(),
												TokenData.class);
										if (token != null && token.code == 0) {
											LocalCache.putGlobalToken(gson.toJson(token.data));
											// 保存登录账号
											Session.getInstance().saveUserInfo(username, password);
											loginHX();
											postGeo();
											IntentUtils.startActivityAndFinish(RegisterActivity.instance, MainActivityByRefresh.class);
										} else {
											// If the automatic login fails, the registration
											// screen is still closed after the error toast.
											Utils.showToast(RegisterActivity.instance, getError(token).toString());
											RegisterActivity.instance.finish();

										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										CustomProgress.getInstance().hideProgress();
										JcUtil.showToast(JcjApp.getInstance(),"网络错误，请重试！");

									}
								});
					} else {
						JcUtil.showToast(RegisterActivity.instance,"重置密码成功！");

						// After a reset, the main screen is started and both RegisterActivity and
						// LoginActivity instances are finished. Both must therefore exist at that
						// point.
						Intent i = new Intent(context,
								MainActivityByRefresh.class);
						context.startActivity(i);
						RegisterActivity.instance.finish();
						LoginActivity.instance.finish();
					}

				} else {
					JcUtil.showToast(RegisterActivity.instance, getError(obj).toString());
				}
			}

			public void onFailure(HttpException error, String msg) {
				CustomProgress.getInstance().hideProgress();
				JcUtil.showToast(JcjApp.getInstance(),"网络错误，请重试！");

			}
		});
	}


	/**
	 * Uploads the image at path as the multipart field "avatar" and reports MODIFY_HEAD. File is
	 * built from the path without checking that the file exists.
	 */
	public static void modifyHeadPhoto(final Context context, String url,
			final String path, final Handler handler) {

		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams param = getTokenParams(true);
		param.addBodyParameter("avatar", new File(path));
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Data obj = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(MODIFY_HEAD);
							} else {
								
								Utils.showToast(context, getError(obj).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
						CustomProgress.getInstance().hideProgress();

					}
				});
	}

	/**
	 * 注册时上传头像：与修改头像相同，完成后发REGISTER_AVATAR
	 */
	public static void registerPostAvatar(Context context, String path, final Handler handler) {
		// Reuses modifyHeadPhoto with the avatar URL for the current mid. Its handler turns
		// whatever message comes back (only MODIFY_HEAD is sent on success) into REGISTER_AVATAR
		// for the caller. new Handler() binds to the calling thread's Looper, so this must run on
		// a thread that has one, such as the main thread.
		modifyHeadPhoto(context, Urls.new_postModifAvatar.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid), path, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handler.sendEmptyMessage(REGISTER_AVATAR);
			}
		});
	}

	/**
	 * 修改图集图片
	 * 
	 * @param picIndex
	 *            图片的序号
	 * @param context
	 * @param url
	 * @param path
	 *            图片路径
	 * @param handler
	 * 
	 */

	public static void modifyAlbumPhoto(final Context context, String url,
			final String path, final int picIndex, final Handler handler) {
		// Uploads one gallery image as "album" together with its slot number as "index", then
		// reports MODIFY_PHOTOS.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams param = getTokenParams(true);
		param.addBodyParameter("album", new File(path));
		param.addBodyParameter("index", "" + picIndex);
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Data obj = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(MODIFY_PHOTOS);
							} else {
								Utils.showToast(context, getError(obj).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
						CustomProgress.getInstance().hideProgress();

					}
				});
	}
	/**
	 * 修改图集图片，成功后重新获取并保存信息
	 * */

	public static void modifyAlbumPhotoFirst(final Context context, String url,
			final String path, final int picIndex, final Handler handler) {
		// Same upload as modifyAlbumPhoto. On success it does not report MODIFY_PHOTOS; it calls
		// saveInfo, so the caller receives ACCOUNT_ACTIVITY_QUERY_DATA once the refreshed record
		// is cached.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams param = getTokenParams(true);
		param.addBodyParameter("album", new File(path));
		param.addBodyParameter("index", "" + picIndex);
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								saveInfo(handler);
							} else {
								Utils.showToast(context, getError(obj).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
						CustomProgress.getInstance().hideProgress();

					}
				});
	}
	/**
	 * 修改图集图片成功后，重新从服务器获取一次信息，并将信息保存
	 * 
	 * @param handler
	 */
	public static void saveInfo(final Handler handler) {
		// Refetches the current waiter with a cache expiry of 10 and stores the record in
		// LocalCache, then sends ACCOUNT_ACTIVITY_QUERY_DATA. Failures are silent, so the caller
		// gets no message at all in that case.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(10);
		RequestParams params = getTokenParams(true);

		RequestCallBack<Object> rc = new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				UserData data = changeGsonToBean(responseInfo.result.toString(),
						UserData.class);
				if (data != null && data.code == 0) {
					LocalCache.putGlobalUser(gson.toJson(data.data));
					handler.sendEmptyMessage(ACCOUNT_ACTIVITY_QUERY_DATA);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		};
		http.send(HttpRequest.HttpMethod.GET, Urls.getWaiterInfo
				+ GlobalCacheUtils.getGlobalToken().mid, params, rc);
	}
	/**
	 * 修改图集原图图片
	 * */

	public static void modifyOrgAlbumPhoto(final Context context, String url,
			final String path, final int picIndex, final Handler handler) {
		// Uploads an image under the field "image" with its index. Like modifyAlbumPhotoFirst, it
		// then calls saveInfo and reports through ACCOUNT_ACTIVITY_QUERY_DATA.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams param = getTokenParams(true);
		param.addBodyParameter("image", new File(path));
		param.addBodyParameter("index", "" + picIndex);
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Data obj = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (obj != null && obj.code == 0) {
								saveInfo(handler);
								
							} else {
								Utils.showToast(context, getError(obj).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
						CustomProgress.getInstance().hideProgress();

					}
				});
	}

	/**
	 * 上传图片
	 * 
	 * @param pa
	 *            各类图片对应的参数名
	 * @param picType
	 *            0不带序号上传；1图集（最多9张）；2原图图集（最多5张）
	 * @param path
	 *            图片路径
	 * @param picIndex
	 *            图片的序号
	 * @param urls
	 *            各类图片对应的url
	 * @param handler
	 * 
	 */

	public static void modifyPhoto(String[] pa, final int picType, String path,
			final int picIndex, final String[] urls, final Context context,
			final int albumSize, final int org_albumSize, ImageView[] photos,
			ImageView[] pos, final Handler handler) {
		// pa and urls are both indexed by picType, so each must have at least picType+1 entries,
		// for example three entries for types 0 to 2. The file is attached under pa[picType].
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams param = getTokenParams(true);
		param.addBodyParameter(pa[picType], new File(path));
		// Indexed types add "index" and parse the response as StringListData. Type 0 uploads
		// without an index and parses it as Data.
		if (picType != 0) {
			param.addBodyParameter("index", "" + picIndex);
			http.send(HttpRequest.HttpMethod.POST, urls[picType], param,
					new RequestCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
							CustomProgress.getInstance().showProgress(context);
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							if (responseInfo.statusCode == 200) {
								StringListData obj = changeGsonToBean(
										responseInfo.result.toString(),
										StringListData.class);
								if (obj != null && obj.code == 0) {
									// A message is sent only when the index equals the current
									// count and the count is below the limit: 9 for type 1, 5 for
									// type 2. Example: albumSize 3 and picIndex 3 send
									// MODIFY_PHOTOS. picIndex 1 with the same size produces only
									// the toast.
									if (picType == 1) {
										if (albumSize < 9) {
											if (albumSize == picIndex) {
												handler.sendEmptyMessage(MODIFY_PHOTOS);
											}
										}
									} else if (picType == 2) {
										if (org_albumSize < 5) {
											if (org_albumSize == picIndex) {
												handler.sendEmptyMessage(MODIFY_POS);
											}
										}
									}
									Utils.showToast(context, "保存成功");
									CustomProgress.getInstance().hideProgress();
								} else {
									// On a server error both MODIFY_PHOTOS and MODIFY_POS are
									// sent, whatever the picType, so the handler is notified for
									// both image sets.
									Utils.showToast(context, getError(obj));
									CustomProgress.getInstance().hideProgress();
									handler.sendEmptyMessage(MODIFY_PHOTOS);
									handler.sendEmptyMessage(MODIFY_POS);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// For indexed uploads only a 401 is toasted. The type-0 branch below
							// toasts getErrorString for every failure.
							if (error.getExceptionCode() == 401) {
								JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
							}
							CustomProgress.getInstance().hideProgress();

						}
					});
		} else {
			http.send(HttpRequest.HttpMethod.POST, urls[picType], param,
					new RequestCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
							CustomProgress.getInstance().showProgress(context);
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							if (responseInfo.statusCode == 200) {
								Data obj = changeGsonToBean(responseInfo.result
										.toString(), Data.class);
								// A type-0 success only hides the progress. The handler gets no
								// message and no toast is shown.
								if (obj != null && obj.code == 0) {
									CustomProgress.getInstance().hideProgress();
								} else {
									Utils.showToast(context, getError(obj));
									CustomProgress.getInstance().hideProgress();
								}

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
									error));
							CustomProgress.getInstance().hideProgress();
						}
					});
		}
	}

	/**
	 * 获取当前陪玩信息并保存
	 * 
	 * */
	public static void accountActivityQueryData(final Context context,
			final Handler handler) {
		// Refreshes the current waiter's record through the {waiter_id} template, with a cache
		// expiry of 10 and no Authorization header. On success it stores the record and sends
		// ACCOUNT_ACTIVITY_QUERY_DATA. If the body does not parse or has a non-zero code, a fixed
		// failure toast is shown instead.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(10);
		RequestParams params = getTokenParams(false);
		http.send(HttpRequest.HttpMethod.GET, Urls.new_getWaiterInfo.replace(
		"{waiter_id}", GlobalCacheUtils.getGlobalToken().mid), params,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						UserData data = changeGsonToBean(responseInfo.result
								.toString(), UserData.class);
						if (data != null && data.code == 0) {
							LocalCache.putGlobalUser(gson.toJson(data.data));
							handler.sendEmptyMessage(ACCOUNT_ACTIVITY_QUERY_DATA);
						} else {
							Utils.showToast(JcjApp.getInstance(), "获取信息失败！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取特定陪玩信息
	 * 
	 * @param handler
	 * 
	 * */
	public static void getJsInfo(Context context, final Handler handler,
			String mid) {
		// Fetches any waiter by mid, without a token, by appending it to the getWaiterInfo prefix.
		// The parsed AccountData is sent as JS_INFO; nothing is cached.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);

		http.send(HttpRequest.HttpMethod.GET, Urls.getWaiterInfo + mid, params,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						AccountData data = changeGsonToBean(responseInfo.result
								.toString(), AccountData.class);
						if (data != null && data.code == 0) {
							Message msg = handler.obtainMessage();
							msg.what = JS_INFO;
							msg.obj = data;
							handler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), "获取信息失败！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取陪玩订单和小费获得数量
	 * 
	 * */
	public static void accountActivityQueryWaiterCount(Context context,
			final Handler handler) {
		// Loads the order and tip counts for the current waiter, with a cache expiry of 1000 and
		// no token, and sends the WaiterCountData as JS_ORDER_COUNT.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = getTokenParams(false);
		 
		String url = Urls.getWaiterCount.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							WaiterCountData data = changeGsonToBean(
									responseInfo.result.toString(),
									WaiterCountData.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.obj = data;
								msg.what = JS_ORDER_COUNT;
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取Banner
	 * 
	 * @param banner
	 *            Banner显示的容器
	 * */
	public static void banner(final BannerWidget banner) {
		// Fills the given BannerWidget directly instead of messaging a handler. Failures are
		// ignored.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		// The city falls back to "1" when no user is cached or its city_id is null. The genre
		// falls back to an empty value. These are checked separately, so a cached user with a city
		// but no genre sends that city with the empty genre.
		if (GlobalCacheUtils.getGlobalUser()!=null && GlobalCacheUtils.getGlobalUser().city_id != null) {
			params.addQueryStringParameter("city_id",
					GlobalCacheUtils.getGlobalUser().city_id);
		} else {
			params.addQueryStringParameter("city_id", "1");
		}
		if (GlobalCacheUtils.getGlobalUser()!=null && GlobalCacheUtils.getGlobalUser().genre_id != null) {
			params.addQueryStringParameter("genre_id",
					GlobalCacheUtils.getGlobalUser().genre_id);
		} else {
			params.addQueryStringParameter("genre_id", "");
		}

		http.send(HttpRequest.HttpMethod.GET, Urls.getBanner, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						BannerData data = changeGsonToBean(
								responseInfo.result.toString(),
								BannerData.class);
						if (data != null && data.code == 0) {
							banner.fillData(data.data.list);
						} else {
							// The failure toast uses MainActivityByRefresh.instance as its
							// context, so it relies on that screen existing.
							Utils.showToast(MainActivityByRefresh.instance,
									"获取Banner失败！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 发送心跳信息
	 * 
	 * */
	public static TimerTask task;
	/**
	 * Together with task, holds the single repeating heartbeat schedule. cancelTask stops both,
	 * and postHeartbeat rebuilds both when Global.isStopHeartBeat is set.
	 */
	public static Timer timer;

	/**
	 * 发送心跳的请求
	 * 
	 * @param mid
	 *            接单人的ID
	 * 
	 * */
	public static void postHeartbeat(final Context context, final String mid) {
		// Does nothing while logged out. Each call posts one heartbeat for the current token's
		// mid; the mid argument is only passed along to the next scheduled call.
		if (GlobalCacheUtils.getGlobalToken() != null) {
			String url = Urls.post_heartbeat.replace("{waiter_id}",
					GlobalCacheUtils.getGlobalToken().mid);
			http = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = getTokenParams(true);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							if (responseInfo.statusCode == 200) {
								HeartbeatData data = changeGsonToBean(
										responseInfo.result.toString(),
										HeartbeatData.class);
								if (data != null && data.code == 0) {
									// The latest server heartbeat data is kept in Global.heartBeat
									// for other code to read.
									Global.heartBeat = data.data;
									// 心跳已停止时重新启动定时任务
									if (GlobalCacheUtils.getGlobalToken() != null) {
										if (Global.isStopHeartBeat) {
											// A new schedule is created only while isStopHeartBeat
											// is true. Each tick reposts postHeartbeat on the UI
											// thread, and that call does not reschedule because
											// the flag has since been cleared. The cast requires
											// context to be an Activity.
											task = new TimerTask() {
												@Override
												public void run() {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																public void run() {
																	postHeartbeat(
																			context,
																			mid);
																}
															});
												}
											};
											// The first tick comes after 1000 ms and later ticks
											// every time_interval seconds. For example "30" gives
											// 30000 ms. The value must parse as a decimal long.
											timer = new Timer();
											// 按服务器返回的间隔（秒）发送心跳请求
											timer.schedule(
													task,
													1000,
													Long.parseLong(data.data.time_interval) * 1000);
										}
										// The flag is cleared after every successful heartbeat,
										// whether or not a timer was created just now.
										Global.isStopHeartBeat = false;
									}

								} else {
									Utils.showToast(JcjApp.getInstance(), getError(data));
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CustomProgress.getInstance().hideProgress();
						}
					});
		}
	}

	/**
	 * 取消心跳任务
	 * 
	 * */
	public static void cancelTask() {
		// Both references are checked because either may never have been created. Setting
		// isStopHeartBeat makes the next successful postHeartbeat start a fresh timer.
		if (task != null) {
			task.cancel();
			Global.isStopHeartBeat = true;
		}
		if (timer != null) {
			timer.cancel();
			Global.isStopHeartBeat = true;
		}
	}

	/**
	 * 举报陪玩
	 * */
	public static void postReportJsInfo(String waiter_id,
			String reporter_id, String reason, final Handler handler) {
		// Reports a waiter on behalf of reporter_id. On success it sends REPORT_JS_INFO. Otherwise
		// it sends REPORT_JS_INFO_ERROR with the message text in the Bundle key "error_str". This
		// overload ignores network failures.
		String url = Urls.post_report_js_info.replace("{waiter_id}", waiter_id);
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams param = getTokenParams(true);
		param.addBodyParameter("reporter_id", reporter_id);
		param.addBodyParameter("reason", reason);
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {

						Obj data = changeGsonToBean(responseInfo.result
								.toString(), Obj.class);
						if (data != null && data.code == 0) {
							handler.sendEmptyMessage(REPORT_JS_INFO);
						} else {
							// The error goes in the message Bundle rather than obj, so handlers
							// read it with getData().getString("error_str").
							Message message = Message
									.obtain();
							message.what = REPORT_JS_INFO_ERROR;
							Bundle bundle = new Bundle();
							bundle.putString("error_str", getError(data));
							message.setData(bundle);
							handler.sendMessage(message);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Same report request as the overload without a context. This one also toasts getErrorString
	 * on a network failure, which can bring up the relogin dialog on a 401.
	 */
	public static void postReportJsInfo(Context context, String waiter_id,
			String reporter_id, String reason, final Handler handler) {
		String url = Urls.post_report_js_info.replace("{waiter_id}", waiter_id);
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams param = getTokenParams(true);
		param.addBodyParameter("reporter_id", reporter_id);
		param.addBodyParameter("reason", reason);
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						Obj data = changeGsonToBean(responseInfo.result
								.toString(), Obj.class);
						if (data != null && data.code == 0) {
							handler.sendEmptyMessage(REPORT_JS_INFO);
						} else {
							Message message = Message
									.obtain();
							message.what = REPORT_JS_INFO_ERROR;
							Bundle bundle = new Bundle();
							bundle.putString("error_str", getError(data));
							message.setData(bundle);
							handler.sendMessage(message);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * Posts the "year" field to the postModifAvatar prefix with the mid appended, then sends
	 * MODIFY and a save toast. The progress is tied to SettingActivity.instance, not to context.
	 */
	public static void modifyYear(final Context context, String value,
			final Handler handler) {
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("year", value);

		http.send(HttpRequest.HttpMethod.POST, Urls.postModifAvatar
				+ GlobalCacheUtils.getGlobalToken().mid, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(
								SettingActivity.instance);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							// The progress is hidden only on a 200 response inside onSuccess. Any
							// other status code that reaches here leaves it visible.
							CustomProgress.getInstance().hideProgress();
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(MODIFY);
								Utils.showToast(JcjApp.getInstance(), "保存成功");

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}
	// 类型选择
	public static void modifyType(final Context context, String genre_id,
			final Handler handler, String url) {
		// Posts genre_id to the given url and sends MODIFY_TYPE. Like modifyYear, it shows its
		// progress on SettingActivity.instance.
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("genre_id", genre_id);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(
								SettingActivity.instance);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {

								handler.sendEmptyMessage(MODIFY_TYPE);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	public static void postTemplateWaiter(final Context context,
			String waiter_code, final Handler handler, String url) {
		// Posts template_waiter_code to url and reports REPLACE_INFO. It shows progress on
		// SettingActivity.instance, like the two methods above it.
		http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("template_waiter_code", waiter_code);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(
								SettingActivity.instance);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							Obj data = changeGsonToBean(responseInfo.result
									.toString(), Obj.class);
							if (data != null && data.code == 0) {
								handler.sendEmptyMessage(REPLACE_INFO);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取顾客列表
	 * 
	 * @param url
	 * @param handler
	 * @param page
	 *            页数
	 * @param orderby
	 *            排序
	 */
	public static void getCustomer(final Context context, String url,
			final Handler handler, final int page, String orderby) {
		// Loads one customer page into a static list of CustomerFragment, with a cache expiry of
		// 10. The progress appears only for page 1, so loading later pages does not block the
		// screen.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(10);
		RequestParams params = getTokenParams(true);
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("orderby", orderby);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						if (1 == page) {
							CustomProgress.getInstance().showProgress(context);

						}
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							CustomerData data = changeGsonToBean(
									responseInfo.result.toString(),
									CustomerData.class);
							if (data != null && data.code == 0) {
								// An orderby of "book_times" appends to listDataFans, and any
								// other value appends to listData. Pages accumulate, so the caller
								// clears the list before reloading.
								if ("book_times".equals(orderby)) {
									for (Customer customer : data.data.list) {
										CustomerFragment.listDataFans
												.add(customer);
									}
								} else {
									for (Customer customer : data.data.list) {
										CustomerFragment.listData.add(customer);
									}
								}

								Message msg = handler.obtainMessage();
								// An empty first page sends NO_DATA_INFO. Every other case sends
								// CUSTOMER_INFO with the count in arg1 and orderby in obj, so the
								// handler knows which list grew. Example: an empty page 2 sends
								// CUSTOMER_INFO with arg1 0.
								if (page == 1 && data.data.list.size() == 0) {
									msg.what = NO_DATA_INFO;
								} else {
									msg.arg1 = data.data.list.size();
									msg.obj = orderby;
									msg.what = CUSTOMER_INFO;
								}
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param url
	 * @param context
	 * @param handler
	 * @param page
	 */
	public static void getFansList(final Context context, String url,
			final Handler handler, final int page) {
		// Appends one page of followers to FansFragment.listDataFans. It sends NO_DATA_INFO for an
		// empty first page and FANS_INFO otherwise; arg1 carries the count in both cases.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(10);
		RequestParams params = getTokenParams(true);
		params.addQueryStringParameter("page", "" + page);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						if (1 == page) {
							CustomProgress.getInstance().showProgress(context);

						}
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							CustomerData data = changeGsonToBean(
									responseInfo.result.toString(),
									CustomerData.class);
							if (data != null && data.code == 0) {
								for (Customer customer : data.data.list) {
									FansFragment.listDataFans.add(customer);
								}

								Message msg = handler.obtainMessage();
								if (page == 1 && data.data.list.size() == 0) {
									msg.what = NO_DATA_INFO;
								} else {
									msg.what = FANS_INFO;
								}
								msg.arg1 = data.data.list.size();
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	public static void getSendGroupState(Context context, String url,
			final Handler handler) {
		// Asks whether a group message may be sent. is_allowed true sends GROUP_STATE_CAN with the
		// state data; false sends GROUP_STATE_NO with no payload.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(10);
		RequestParams params = getTokenParams(true);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							SendGroupStateData data = changeGsonToBean(
									responseInfo.result.toString(),
									SendGroupStateData.class);
							if (data != null && data.code == 0) {
								if (data.data.is_allowed) {
									Message msg = handler.obtainMessage();
									msg.what = GROUP_STATE_CAN;
									msg.obj = data.data;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(GROUP_STATE_NO);
								}

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 发送群发请求
	 * 
	 * @param context
	 * @param url
	 * @param handler
	 * @param str
	 *            群发内容
	 */

	public static void sendGroup(final Context context, String url,
			final Handler handler, String str) {
		// Posts the text as "message" to url and reports GROUP_SEND once the server accepts it.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("message", str);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							Data data = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (data != null && data.code == 0) {

								handler.sendEmptyMessage(GROUP_SEND);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取订单信息
	 * 
	 * @param url
	 * @param handler
	 */

	public static void orderData(final Context context, String url,
			final Handler handler) {
		// Fetches order details from url without a token. The body is parsed as CommentData, and
		// only its data part is passed on as ORDER_DATA.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							CommentData data = changeGsonToBean(
									responseInfo.result.toString(),
									CommentData.class);
							if (data != null && data.code == 0) {

								Message msg = handler.obtainMessage();
								msg.what = ORDER_DATA;
								msg.obj = data.data;
								handler.sendMessage(msg);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 处理环信订单的接受与拒绝
	 * 
	 * @param accept
	 *            为true表示接受，false表示拒绝
	 */
	public static void huanxinOrderHandle(final Context context, String url,
			final Handler handler, boolean accept) {
		// Accepts or rejects an order depending on accept. The current location and the app UUID
		// are sent with the state, and success is reported as HUAN_XIN_ORDER.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("state", accept ? "accepted" : "rejected");
		params.addBodyParameter("lat", "" + Session.getInstance().getLatitude());
		params.addBodyParameter("lng", ""
				+ Session.getInstance().getLongitude());
		// The UUID comes from JcjApp.getUUID() here, while postOrderAccept and postOrderReject use
		// Tools.getUUID().
		params.addBodyParameter("uuid", JcjApp.getInstance().getUUID());

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							Data data = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (data != null && data.code == 0) {

								handler.sendEmptyMessage(HUAN_XIN_ORDER);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取评论的各个等级的数量
	 * 
	 * @param url
	 * @param context
	 * @param handler
	 * 
	 */
	public static void getCommentCount(final Context context, String url,
			final Handler handler) {
		// Loads the per-rank comment counts from url, without a token, and sends the data part as
		// COMMENT_COUNT.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							CommentCountData data = changeGsonToBean(
									responseInfo.result.toString(),
									CommentCountData.class);
							if (data != null && data.code == 0) {

								Message msg = handler.obtainMessage();
								msg.what = COMMENT_COUNT;
								msg.obj = data.data;
								handler.sendMessage(msg);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取评论信息
	 * 
	 * @param url
	 * @param context
	 * @param handler
	 * @param page
	 *            页数
	 * @param rank
	 *            好中差评
	 */
	public static void getComment(final Context context, String url,
			final Handler handler, final int page, final String rank) {
		// Appends one page of comments for one rank. "good" and "ok" each have their own list in
		// CommentFragment, and any other rank value goes to listDataBad.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		params.addQueryStringParameter("rank", rank);
		params.addQueryStringParameter("page", "" + page);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						if (1 == page) {
							CustomProgress.getInstance().showProgress(context);
						}

					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							CommentListData data = changeGsonToBean(
									responseInfo.result.toString(),
									CommentListData.class);
							if (data != null && data.code == 0) {
								// A null list is reported as COMMENT with arg1 0, the same as an
								// empty page, so the handler can stop paging either way.
								if (data.data.list != null) {
									if ("good".equals(rank)) {
										for (Comment comment : data.data.list) {
											CommentFragment.listDataGood
													.add(comment);
										}

									} else if ("ok".equals(rank)) {
										for (Comment comment : data.data.list) {
											CommentFragment.listDataOk
													.add(comment);
										}

									} else {
										for (Comment comment : data.data.list) {
											CommentFragment.listDataBad
													.add(comment);
										}

									}
									Message msg = handler.obtainMessage();
									msg.what = COMMENT;
									msg.arg1 = data.data.list.size();
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = COMMENT;
									msg.arg1 = 0;
									handler.sendMessage(msg);
								}

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 举报
	 * 
	 * @param url
	 * @param context
	 * @param handler
	 * 
	 */
	public static void postJubao(final Context context, String url,
			final Handler handler) {
		// Posts to url with only the token header and reports JUBAO on success.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							Data data = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (data != null && data.code == 0) {

								handler.sendEmptyMessage(JUBAO);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}


	/**
	 * 删除订单
	 * 
	 * @param type
	 *            0新订单 1历史订单
	 */
	public static void deleteOrder(final Context context, String url, final int type) {
		// Deletes with an HTTP DELETE to url. On success it toasts and calls
		// NewOrderActivity.instance.show(type) directly; no handler is used, so that activity
		// instance must exist.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);

		http.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomProgress.getInstance().hideProgress();
							Data data = changeGsonToBean(responseInfo.result
									.toString(), Data.class);
							if (data != null && data.code == 0) {
								Utils.showToast(JcjApp.getInstance(), "删除成功");
								NewOrderActivity.instance.show(type);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	
	/**
	 * 举报评论信息
	 * 
	 * @param reason
	 *            具体原因
	 */
	public static void postReportCommentInfo(final Context context, String url,
			String id, String order_id, String comment_id, String reason) {
		// Posts a comment report with the current user's mid as reporter_id and the reason text.
		// The outcome is shown only as a toast.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("reporter_id",GlobalCacheUtils.getGlobalToken().mid);
		params.addBodyParameter("reason", reason);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if(responseInfo.statusCode == 200){
							CommentListData data = changeGsonToBean(responseInfo.result.toString(), CommentListData.class);
							if(data!= null &&data.code==0){
								Utils.showToast(JcjApp.getInstance(), "举报成功");
								
							}else{
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}
							
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}
	

	/**
	 * 分页获取陪玩评论信息
	 * */
	public static void getWaiterComments(final Context context, String url,
			final Handler mHandler, final int page) {
		// Loads one page of a waiter's comments without a token and sends the whole
		// CommentListData as WAITER_COMMENT. Progress is shown only for page 1 but hidden after
		// every response.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		params.addQueryStringParameter("page", "" + page);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						if (page == 1) {
							CustomProgress.getInstance().showProgress(context);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							CommentListData data = changeGsonToBean(
									responseInfo.result.toString(),
									CommentListData.class);
							if (data != null && data.code == 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = WAITER_COMMENT;
								msg.obj = data;
								mHandler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});

	}
	
	/**
	 * 修改订单时间
	 * */
	public static void modifyOrderTime(final Context context, String url, final Handler mHandler, String booked_time){
		// Posts a new booked_time together with the current location. Success is reported as
		// MODIFY_ORDER_TIME.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("booked_time",booked_time);
		params.addBodyParameter("lat",""+Session.getInstance().getLatitude());
		params.addBodyParameter("lng",""+Session.getInstance().getLongitude());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.getInstance().showProgress(context);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				CustomProgress.getInstance().hideProgress();
				if(responseInfo.statusCode ==200){
					Obj data = changeGsonToBean(responseInfo.result.toString(), Obj.class);
					if(data != null&&data.code==0){
						mHandler.sendEmptyMessage(MODIFY_ORDER_TIME);
					}else{
						Utils.showToast(JcjApp.getInstance(), getError(data).toString());
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CustomProgress.getInstance().hideProgress();
				JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
						error));
				
			}
		});
		
		
	}

	/**
	 * Queries accepted orders of one customer for the current waiter. The response is parsed only
	 * for its code, and success is written to the log; nothing is returned to a caller.
	 */
	public static void getOrderByCustomerId(String customerId, final int page) {
		String url = Urls.get_order_info.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addQueryStringParameter("state", "accepted");
		params.addQueryStringParameter("customer_id", customerId);
		params.addQueryStringParameter("page", "" + page);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if(responseInfo.statusCode == 200){
							Obj obj = changeGsonToBean(responseInfo.result.toString(), Obj.class);
							if(obj!= null &&obj.code ==0){
								
								Logger.i("---------------", "获取列表成功");
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}
	/**
	 * 删除黑名单的人
	 * */
	public static void delBlackListMan(final Context context,String customer_id,final Handler mHandler) {
		// Both placeholders in the URL are filled: {waiter_id} with the own mid and {customer_id}
		// with the argument. The entry is removed with HTTP DELETE. A network failure only hides
		// the progress.
		String url = Urls.del_BlackListMan.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{customer_id}",customer_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams tokenParams = getTokenParams(true);
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (data != null && data.code == 0) {
								mHandler.sendEmptyMessage(DEL_BLACK_MAN);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();

					}
				});
	}
	/**
	 * 获取黑名单列表
	 * */
	public static void getBlackListData(final Context context, String url,final Handler mHandler,final int page) {
		// Loads one page of the block list and sends the whole BlackListInfoData as
		// GET_BLACK_LIST_DATA. The progress is shown and hidden only for page 1. A non-zero server
		// code is dropped without a toast.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addQueryStringParameter("page", ""+page);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						if (page == 1) {
							CustomProgress.getInstance().showProgress(context);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (page == 1) {
							CustomProgress.getInstance().hideProgress();
						}
						if (responseInfo.statusCode == 200) {
							BlackListInfoData data = changeGsonToBean(
									responseInfo.result.toString(),
									BlackListInfoData.class);
							if (data != null && data.code == 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = GET_BLACK_LIST_DATA;
								msg.obj = data;
								mHandler.sendMessage(msg);
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (page == 1) {
							CustomProgress.getInstance().hideProgress();
						}
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}
	
	/**
	 * 获取城市及地区列表
	 * */
	public static void getDistricts(final Context context, String url,final Handler mHandler, String city_id ) {
		// Fetches the districts of city_id with from=waiter and sends the DistrictData as
		// DISTRICT.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addQueryStringParameter("city_id", city_id);
		params.addQueryStringParameter("from", "waiter");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							DistrictData data = changeGsonToBean(
									responseInfo.result.toString(),
									DistrictData.class);
							if (data != null && data.code == 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = DISTRICT;
								msg.obj = data;
								mHandler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取商家列表
	 * */
	
	public static void getMerchants(final Context context, String url,final Handler mHandler, final String keyword, String district_id) {
		// Searches merchants in district_id, without a token. keyword is added only when it is
		// non-null, and results are sent as MERCHANTS.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(false);
		params.addQueryStringParameter("district_id", district_id);
		if(keyword!=null)
		params.addQueryStringParameter("keyword", keyword);
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							MerchantsData data = changeGsonToBean(
									responseInfo.result.toString(),
									MerchantsData.class);
							if (data != null && data.code == 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = MERCHANTS;
								msg.obj = data;
								mHandler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 添加顾客至黑名单
	 * */

	public static void postBlackManToList(final Context context,String customer_id,final Handler handler) {
		// Adds customer_id to the current waiter's block list with a POST and sends
		// HttpConstantsID.BLACK on success.
		String url = Urls.post_add_black.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addBodyParameter("customer_id", customer_id);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(HttpConstantsID.BLACK);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 添加顾客至黑名单
	 * */

	public static void getBlackManToList(final Context context,
			String customer_id) {
		// Sends the same customer_id to the same block-list URL as postBlackManToList, but with
		// GET. Success is shown as a toast and no handler is involved.
		String url = Urls.post_add_black.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addBodyParameter("customer_id", customer_id);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								Utils.showToast(JcjApp.getInstance(), "添加成功！");
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}
	
	/**
	 * 
	 * 发送管理用户操作次数
	 * */

	public static void postUsageStat( String view_where) {
		// Records one usage event named by view_where for the current waiter. Nothing is sent
		// while logged out, and the result is ignored either way.
		if (GlobalCacheUtils.getGlobalToken() != null) {
			String url = Urls.post_usage_stat.replace("{waiter_id}",
					GlobalCacheUtils.getGlobalToken().mid);
			RequestParams tokenParams = getTokenParams(true);
			tokenParams.addBodyParameter("operation", view_where);
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			httpUtils.send(HttpRequest.HttpMethod.POST, url, tokenParams,
					new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							if (responseInfo.statusCode == 200) {

							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		}

	}

	/*
	 * 获取陪玩信息
	 */
	public static void getWaiterInfo(final Context context, String mid, final Handler handler){
		// Fetches a waiter's profile by mid. The same body is parsed twice: as JsData for the
		// handler (JS_INFO_DATA) and as UserData for the cache.
		String url = Urls.get_waitersInfo.replace("{waiter_id}", mid);
		final HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if(responseInfo.statusCode == 200){
							JsData data = changeGsonToBean(responseInfo.result.toString(), JsData.class);
							UserData save  = changeGsonToBean(responseInfo.result.toString(), UserData.class);
							if(data!=null&&data.code==0){
								// Without braces, this condition covers only the cache write. The
								// profile replaces the cached user only when mid is the logged-in
								// waiter's own; the message below is sent for any mid.
								if (GlobalCacheUtils.getGlobalToken() != null && mid.equals(GlobalCacheUtils.getGlobalToken().mid))
								LocalCache.putGlobalUser(gson.toJson(save.data));
								Message msg = handler.obtainMessage();
								msg.what = JS_INFO_DATA;
								msg.obj = data;
								handler.sendMessage(msg);
								
							}else{
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});

	}
	

	public static void queryWaiterCount(Context context,
			String waiter_id, final Handler handler) {
		// Passes null params, so this count request carries no version header and no token. Unlike
		// accountActivityQueryWaiterCount, it takes the waiter id as an argument and ignores all
		// errors.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(10);
		String url = Urls.getWaiterCount.replace("{waiter_id}", waiter_id);
		http.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							WaiterCountData data = changeGsonToBean(
									responseInfo.result.toString(),
									WaiterCountData.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.obj = data;
								msg.what = JS_ORDER_COUNT;
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 获取城市列表，并保存城市ID与名称的对应关系
	 * */
	public static void getCityList(final Context context) {
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, Urls.get_city_list, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							AreaCitiesData data = changeGsonToBean(
									responseInfo.result.toString(),
									AreaCitiesData.class);
							if (data != null && data.code == 0) {
								// The raw city list replaces Global.areaCitiesList even when it is
								// empty.
								Global.areaCitiesList = data.data.list;
								if (data.data.list != null
										&& data.data.list.size() > 0) {
									// The "cityInfo" preferences are rewritten only when the list
									// has entries, so an empty response keeps the old mapping.
									// Each city is stored in both directions; for example id 3
									// named X is written as "3"→X and X→"3". getJsListInfo looks
									// cities up by name this way.
									SharedPreferences sp = context.getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor ed = sp.edit();
									ed.clear();
									for (int i = 0; i < data.data.list.size(); i++) {
										ed.putString(data.data.list.get(i).city_id+"", data.data.list.get(i).city_name);
										ed.putString(data.data.list.get(i).city_name, data.data.list.get(i).city_id+"");
									}
									ed.commit();
								}
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * 接受订单
	 * */
	public static void postOrderAccept(Context context, String order_id,
			final Handler handler) {
		// Builds the order-state URL from the own mid and order_id. It sends state "accepted" with
		// the location and Tools.getUUID(), and reports POST_ORDER_ACCEPT_SUCCESS after a toast.
		String url = Urls.postOrderAccept.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}",
				order_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addBodyParameter("state", "accepted");
		tokenParams.addBodyParameter("lat",
				"" + Session.getInstance().getLatitude());
		tokenParams.addBodyParameter("lng",
				"" + Session.getInstance().getLongitude());
		tokenParams.addBodyParameter("uuid", Tools.getUUID());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								Utils.showToast(JcjApp.getInstance(), "订单接受成功！");
								Message msg = handler.obtainMessage();
								msg.what = POST_ORDER_ACCEPT_SUCCESS;
								handler.sendMessage(msg);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});

	}

	/**
	 * 拒绝订单
	 * */
	public static void postOrderReject(Context context, String order_id,
			final Handler mHandler, String reasonStr) {
		// Uses the same URL template as postOrderAccept. It sends state "rejected" plus the reason
		// text, and reports POST_ORDER_REJECT_SUCCESS.
		String url = Urls.postOrderAccept.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}",
				order_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addBodyParameter("state", "rejected");
		tokenParams.addBodyParameter("reason", reasonStr);
		tokenParams.addBodyParameter("lat",
				"" + Session.getInstance().getLatitude());
		tokenParams.addBodyParameter("lng",
				"" + Session.getInstance().getLongitude());
		tokenParams.addBodyParameter("uuid", Tools.getUUID());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								Utils.showToast(JcjApp.getInstance(), "订单处理成功！");
								Message msg = mHandler.obtainMessage();
								msg.what = POST_ORDER_REJECT_SUCCESS;
								mHandler.sendMessage(msg);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});

	}

	/**
	 * 提交信息审核申请
	 * */

	public static void postCheckInfo(final Context context, final Handler mHandler) {
		// Submits the waiter profile for review by posting audited_state "audit_applied". The
		// parsed response goes to the handler as POST_CHECK_INFO.
		String url = Urls.postCheckInfo.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addBodyParameter("audited_state", "audit_applied");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {

								Message msg = mHandler.obtainMessage();
								msg.obj = obj;
								msg.what = POST_CHECK_INFO;
								mHandler.sendMessage(msg);

							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	public static void getConfirmOrderList(Context context, final Handler mHandler) {
		// Lists accepted orders that have no confirmation yet for the current waiter. The list is
		// sent as CONFIRM_ORDER_LIST.
		String urlStr = Urls.get_order_info.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addQueryStringParameter("state", "accepted");
		params.addQueryStringParameter("confirmation", "none");
		httpUtils.send(HttpRequest.HttpMethod.GET, urlStr, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							OrderData data = changeGsonToBean(
									responseInfo.result.toString(),
									OrderData.class);
							if (data != null && data.code == 0) {
								// The server's confirmation delay is stored in Global before the
								// handler runs. It must parse as an int.
								Global.confirmation_delay_seconds = Integer
										.parseInt(data.data.confirmation_delay_seconds);
								Message msg = mHandler.obtainMessage();
								msg.what = CONFIRM_ORDER_LIST;
								msg.obj = data;
								mHandler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取警告
	 * */
	public static void getWarningText(Context context, final Handler mHandler) {
		// Fetches the warning text for the current waiter without an Authorization header. Results
		// use WARNING with arg1 as status: 1 means obj holds the WarningData, and 2 means a server
		// error or network failure. A non-200 response sends nothing.
		String url = Urls.getWarning;
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(false);
		tokenParams.addQueryStringParameter("waiter_id", GlobalCacheUtils
				.getGlobalToken().mid);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							WarningData obj = changeGsonToBean(
									responseInfo.result.toString(),
									WarningData.class);
							if (obj != null && obj.code == 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = WARNING;
								msg.arg1 = 1;
								msg.obj = obj;
								mHandler.sendMessage(msg);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.what = WARNING;
								msg.arg1 = 2;
								mHandler.sendMessage(msg);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						Message msg = mHandler.obtainMessage();
						msg.what = WARNING;
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 发送聊天次数统计
	 * */
	public static void postChatStatWithWho(String customer_id) {
		// Records a chat from the current mid to customer_id. The result is ignored.
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addBodyParameter("from", GlobalCacheUtils.getGlobalToken().mid);
		tokenParams.addBodyParameter("to", customer_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.postChatStatCount,
				tokenParams, new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 获取商家信息
	 * 
	 * */
	public static void getMerchantsDetail(final Context context,
			final Handler mHandler, String merchant_id) {
		// Loads one merchant's details without a token and sends the data part as
		// HttpConstantsID.MERCHANTS_DETAIL_INFO.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_merchants_detail_info.replace("{merchant_id}",
				merchant_id);
		RequestParams noTokenParams = getTokenParams(false);
		http.send(HttpRequest.HttpMethod.GET, url, noTokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						MerchantsDetailData data = changeGsonToBean(
								responseInfo.result.toString(),
								MerchantsDetailData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = HttpConstantsID.MERCHANTS_DETAIL_INFO;
							msg.obj = data.data;
							mHandler.sendMessage(msg);
						} else {
							CustomProgress.getInstance().hideProgress();
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取商家下的陪玩
	 * */
	public static void getMerchantsJS(final Context context,
			final Handler mHandler, String merchant_id) {
		// Reuses the waiter list endpoint filtered by merchant_id, without a token. Unlike
		// getJsListInfo, it keeps the current user's entry and passes the data part as
		// HttpConstantsID.MERCHANTS_JS_LIST instead of filling static lists.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_waiters;
		RequestParams noTokenParams = getTokenParams(false);
		noTokenParams.addQueryStringParameter("merchant_id", merchant_id);
		http.send(HttpRequest.HttpMethod.GET, url, noTokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						SearchData data = changeGsonToBean(
								responseInfo.result.toString(),
								SearchData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = HttpConstantsID.MERCHANTS_JS_LIST;
							msg.obj = data.data;
							mHandler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}
    /**
     * 
     * 签到
     * */
	public static void signIn(final Context context, final Handler handler) {
		// Posts a check-in for the current waiter and sends the response as HttpConstantsID.SIGN.
		// On failure only a 401 is toasted.
		http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);

		http.send(HttpRequest.HttpMethod.POST, Urls.post_signin.replace(
				"{waiter_id}",GlobalCacheUtils.getGlobalToken().mid), params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						CustomProgress.getInstance().showProgress(context);
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.obj = data;
								msg.what = HttpConstantsID.SIGN;
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						if (error.getExceptionCode() == 401) {
							JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
						}

					}
				});
	}

	/**
	 * 获取收支明细
	 * */
	public static void getBalanceOfPaymentsDetails(final Context context,
			final Handler mHandler, String wallet, final int pages) {
		// Loads one page of wallet transactions for the current waiter and sends WalletDetailsData
		// as WALLET_DETAILS_DATA. The URL is filled from the mid; wallet is not part of the
		// request.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_wallet_Details_list.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addQueryStringParameter("page", pages + "");
		http.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						WalletDetailsData data = changeGsonToBean(
								responseInfo.result.toString(),
								WalletDetailsData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = WALLET_DETAILS_DATA;
							msg.obj = data;
							mHandler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 获取积分明细
	 * */
	public static void getPointDetails(final Context context,
			final Handler mHandler, final int pages) {
		// Loads one page of point history and sends it as HttpConstantsID.POINT_DETAILS.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_my_points_details.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		RequestParams tokenParams = getTokenParams(true);
		tokenParams.addQueryStringParameter("page", pages + "");
		http.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						PointDetailsData data = changeGsonToBean(
								responseInfo.result.toString(),
								PointDetailsData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = HttpConstantsID.POINT_DETAILS;
							msg.obj = data;
							mHandler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * query My wallet balance 钱包
	 * */
	public static void questMWalletbalance(final Context context,
			final Handler mHandler) {
		// Fetches the current wallet balance and sends it as MY_WALLET_BALANCE.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_my_wallet_balance.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		RequestParams tokenParams = getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						WalletBalanceData data = changeGsonToBean(
								responseInfo.result.toString(),
								WalletBalanceData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = MY_WALLET_BALANCE;
							msg.obj = data;
							mHandler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 请求积分的余额
	 * */
	public static void questMPointsbalance(final Context context,
			final Handler mHandler) {
		// Fetches the current points balance and sends it as MY_POINTS_BALANCE.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_my_points_balance.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		RequestParams tokenParams = getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						PointsBalanceData data = changeGsonToBean(
								responseInfo.result.toString(),
								PointsBalanceData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = MY_POINTS_BALANCE;
							msg.obj = data;
							mHandler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 查看支付宝账户信息
	 * */
	public static void getPaymentAccountForAlipay(final Context context,
			final Handler mHandler) {
		// Fetches the bound payout account details and sends them as
		// GET_PAYMENT_ACCOUNT_FOR_ALIPAY.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		String url = Urls.get_payment_account_for_alipay.replace(
				"{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
		RequestParams tokenParams = getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						PaymentAccountAlipayData data = changeGsonToBean(
								responseInfo.result.toString(),
								PaymentAccountAlipayData.class);
						if (data != null && data.code == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = GET_PAYMENT_ACCOUNT_FOR_ALIPAY;
							msg.obj = data;
							mHandler.sendMessage(msg);
						} else {
							Utils.showToast(JcjApp.getInstance(), getError(data).toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(context,
								error));
					}
				});
	}

	/**
	 * 提交价格信息
	 * */
	public static void postPrice(final Context context, final Handler handler,
			final List<Price> list) {
		// Sends the whole price list as one JSON string in the "price" field of the profile update
		// endpoint.
		String url = Urls.post_modify_info.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("price", JcUtil.toJsonStr(list));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								// After the server accepts the list, the cached user's
								// business.price is replaced in memory with a Gson JSON array of
								// the same list. The screen then sees the new prices without
								// refetching, and HttpConstantsID.PRICE is sent.
								Price[] arr = list
										.toArray(new Price[list.size()]);
								GlobalCacheUtils.getGlobalUser().business.price = new Gson()
										.toJson(arr);
								handler.sendEmptyMessage(HttpConstantsID.PRICE);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}

	/**
	 * 兑换成人民币
	 * */
	public static void exchangedCash(final Context context, final Handler handler,
			String amount) {
		// Requests a cash-out of amount with transfer_to "alipay" and the current location. The
		// parsed response is sent as EXCHANGED_CASH_SUCCESS.
		String url = Urls.post_exchanged_cash.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("lat",
				"" + Session.getInstance().getLatitude());
		params.addBodyParameter("lng",
				"" + Session.getInstance().getLongitude());
		params.addBodyParameter("amount", amount);
		params.addBodyParameter("transfer_to", "alipay");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								Message msg = handler.obtainMessage();
								msg.obj = obj;
								msg.what = EXCHANGED_CASH_SUCCESS;
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}

	/**
	 * 绑定支付宝账号
	 * */
	public static void bindAlipayAccount(final Context context,
			final Handler handler, String alipayName, String alipayAccountStr,
			String smsCode) {
		// Binds a payout account with its real name, account and SMS code; the code comes from
		// sendSMSBindPaymentAccount. Success is signalled by an empty
		// GET_PAYMENT_ACCOUNT_FOR_ALIPAY message, reusing the query's code without data.
		String url = Urls.bind_alipay_account.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("lat",
				"" + Session.getInstance().getLatitude());
		params.addBodyParameter("lng",
				"" + Session.getInstance().getLongitude());
		params.addBodyParameter("real_name", alipayName);
		params.addBodyParameter("account", alipayAccountStr);
		params.addBodyParameter("verify_code", smsCode);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(GET_PAYMENT_ACCOUNT_FOR_ALIPAY);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}

	/**
	 * 获取用户信息
	 * */
	public static void getCustomerInfo(final Context context, final Handler handler,
			String customerId) {
		// Fetches a customer profile. viewer_mid is added only while logged in. Errors hide a
		// progress the caller may have shown, since this method never shows one itself.
		String url = Urls.get_customerInfo.replace("{customer_id}", customerId);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		if(GlobalCacheUtils.getGlobalToken()!=null){
			tokenParams.addQueryStringParameter("viewer_mid", GlobalCacheUtils
				.getGlobalToken().mid);
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							CustomerInfoData data = changeGsonToBean(
									responseInfo.result.toString(),
									CustomerInfoData.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = GET_CUSTOMER_INFO;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								CustomProgress.getInstance().hideProgress();
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});
	}

	/**
	 * 获取标准可提现积分
	 * */
	public static void questWithdrawLimit(final Context context, final Handler handler) {
		// Fetches the standard withdrawable points for the current waiter without an Authorization
		// header, although the URL contains the mid. The result is sent as GET_WITHDRAW_LIMIT.
		String url = Urls.get_withdraw_Limit.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(false);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							WithdrawLimitData data = changeGsonToBean(
									responseInfo.result.toString(),
									WithdrawLimitData.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = GET_WITHDRAW_LIMIT;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								CustomProgress.getInstance().hideProgress();
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});
	}

	/**
	 * post积分兑换请求
	 * */
	public static void postExchangesPoints(final Context context, final Handler handler) {
		// Requests a points exchange with exchange_to "alipay" and the current location. The
		// response is sent as POST_EXCHANGES_POINTS_SUCCESS.
		String url = Urls.post_exchanges_points.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("lat",
				"" + Session.getInstance().getLatitude());
		params.addBodyParameter("lng",
				"" + Session.getInstance().getLongitude());
		params.addBodyParameter("exchange_to", "alipay");

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							Obj data = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (data != null && data.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = POST_EXCHANGES_POINTS_SUCCESS;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								CustomProgress.getInstance().hideProgress();
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});
	}
	/**
	 * 收藏
	 * */
	public static void post_follow(final Context context, final Handler handler, String customer_id) {
		// Follows customer_id by posting it to the follow URL for the current mid. Success is
		// reported as HttpConstantsID.POST_FOLLOW.
		String url = Urls.post_follow.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		params.addBodyParameter("customer_id", customer_id);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(HttpConstantsID.POST_FOLLOW);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}
	/**
	 * 取消收藏
	 * */
	public static void delete_follow(final Context context, final Handler handler, String customer_id) {
		// Unfollows by sending HTTP DELETE to the per-customer follow URL. get_follow reads the
		// same URL with GET.
		String url = Urls.get_delete_follow.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{customer_id}", customer_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);

		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(HttpConstantsID.DELETE_FOLLOW);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}
	
	/**
	 * 查询是否已收藏
	 * */
	public static void get_follow(final Context context, final Handler handler, String customer_id) {
		// Reads the follow state from the same per-customer URL as delete_follow and sends the
		// FollowData as HttpConstantsID.GET_FOLLOW.
		String url = Urls.get_delete_follow.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{customer_id}", customer_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							FollowData obj = changeGsonToBean(
									responseInfo.result.toString(), FollowData.class);
							if (obj != null && obj.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = HttpConstantsID.GET_FOLLOW;
								msg.obj = obj;
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}
	
	/**
	 * 拉出黑名单
	 * */
	public static void delete_black(final Context context, final Handler handler, String customer_id) {
		// Removes a block with HTTP DELETE on the per-customer block URL. get_black queries the
		// same URL with GET.
		String url = Urls.get_delete_black.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{customer_id}", customer_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);

		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							Obj obj = changeGsonToBean(
									responseInfo.result.toString(), Obj.class);
							if (obj != null && obj.code == 0) {
								handler.sendEmptyMessage(HttpConstantsID.DELETE_BLACK);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}
	/**
	 * 判断是否拉入黑名单
	 * */
	public static void get_black(final Context context, final Handler handler, String customer_id) {
		// Queries whether customer_id is blocked and sends the BlackData as
		// HttpConstantsID.GET_BLACK.
		String url = Urls.get_delete_black.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid).replace("{customer_id}", customer_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams params = getTokenParams(true);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							BlackData obj = changeGsonToBean(
									responseInfo.result.toString(), BlackData.class);
							if (obj != null && obj.code == 0) {
								Message msg = handler.obtainMessage();
								msg.what = HttpConstantsID.GET_BLACK;
								msg.obj = obj;
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(obj).toString());
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomProgress.getInstance().hideProgress();
						JcUtil.showToast(JcjApp.getInstance(), getErrorString(
								context, error));
					}
				});

	}
	
	/**
	 * 获取风格列表
	 * @param context
	 */
	public static void getGenreList(Context context) {
		// Refreshes the genre list silently at startup level: no progress, no handler, and
		// failures are ignored.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, Urls.get_genres, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						if (responseInfo.statusCode == 200) {
							GenreData data = changeGsonToBean(
									responseInfo.result.toString(),
									GenreData.class);
							if (data != null && data.code == 0) {
								Global.genresList = data.data.list;
								// The map is rebuilt from scratch on every success, so genres the
								// server dropped disappear from Global.genresMap.
								Global.genresMap=new HashMap<String, String>();
								for(int i=0;i<data.data.list.size();i++){
									Global.genresMap.put(data.data.list.get(i).id,data.data.list.get(i).name);
								}
								if (data.data.list != null
										&& data.data.list.size() > 0) {
									// Like the city cache, "genreInfo" is cleared and rewritten
									// only for a non-empty list, and stores id→name and name→id
									// side by side.
									SharedPreferences sp = context.getSharedPreferences("genreInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor ed = sp.edit();
									ed.clear();
									for (int i = 0; i < data.data.list.size(); i++) {
										ed.putString(data.data.list.get(i).id, data.data.list.get(i).name);
										ed.putString(data.data.list.get(i).name, data.data.list.get(i).id);
									}
									ed.commit();
								}
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	/**
     * 获取风格列表，完成后通知handler
     * @param context
     */
	public static void getGenreList(Context context, final Handler handler) {
		// Same refresh as getGenreList(Context), with a progress indicator. After the caches are
		// updated it sends the GenreData as HttpConstantsID.GENRE.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(cacheTime);
		RequestParams tokenParams = getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, Urls.get_genres, tokenParams,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.getInstance().showProgress(context);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						CustomProgress.getInstance().hideProgress();
						if (responseInfo.statusCode == 200) {
							GenreData data = changeGsonToBean(
									responseInfo.result.toString(),
									GenreData.class);
							if (data != null && data.code == 0) {
								Global.genresList = data.data.list;
								Global.genresMap=new HashMap<String, String>();
								for(int i=0;i<data.data.list.size();i++){
									Global.genresMap.put(data.data.list.get(i).id,data.data.list.get(i).name);
								}
								if (data.data.list != null
										&& data.data.list.size() > 0) {
									SharedPreferences sp = context.getSharedPreferences("genreInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor ed = sp.edit();
									ed.clear();
									for (int i = 0; i < data.data.list.size(); i++) {
										ed.putString(data.data.list.get(i).id, data.data.list.get(i).name);
										ed.putString(data.data.list.get(i).name, data.data.list.get(i).id);
									}
									ed.commit();
								}
								// The message is sent after Global and the preferences are
								// updated, so the handler can already read the new genre lookups.
								Message msg = handler.obtainMessage();
								msg.obj=data;
								msg.what = HttpConstantsID.GENRE;
								handler.sendMessage(msg);
							} else {
								Utils.showToast(JcjApp.getInstance(), getError(data).toString());
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

}
