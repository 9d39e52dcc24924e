/*
 * Static helpers used across the app. They map service-type codes and gender strings to labels and
 * drawables, and fill rows of star images from a rating. They also format ages, timestamps,
 * distances, money and points, and mask or strip phone numbers. Several methods gate navigation
 * behind LoginManager.execute: each passes whether GlobalCacheUtils holds a token and fires an
 * intent or broadcast in afterLogin. getTokenParams and loginHX read the cached global token, so
 * it must already be set. No instance state is kept; getDistance depends on EARTH_RADIUS and rad.
 */
package com.mibezo.app4w.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.activity.SettingInfoActivity;
import com.mibezo.app4w.dialog.CompleteInfoPromptDialog;
import com.mibezo.app4w.lib.LoginManager;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 项目工具类
 * 
 * 
 */
public class JcUtil {
	static final String LOGTAG = "util.JcUtil";
	/**
	 * Radius in meters, so getDistance holds meters until it divides by 1000.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 通过服务技能枚举值，取得该类技能对中文
	 * 
	 * @param genreInt
	 * @return
	 */
	public static String getGenreStr(int genreInt) {
		// When Global.genresMap is set it wins entirely, and a code missing from it yields null
		// rather than "未知"; the switch below is used only while the map is null.
		String genreStr = "";
		if (Global.genresMap != null) {
			// Keys are string forms of the code, e.g. 3 is looked up as "3".
			genreStr = Global.genresMap.get(genreInt + "");
		} else {
			switch (genreInt) {
			case 0:
				genreStr = "";
				break;
			case 1:
				genreStr = "足疗";
				break;
			case 2:
				genreStr = "按摩";
				break;
			case 3:
				genreStr = "SPA";
				break;
			case 4:
				genreStr = "中医推拿";
				break;
			case 5:
				genreStr = "盲人按摩";
				break;
			default:
				genreStr = "未知";
				break;
			}
		}
		return genreStr;
	}

	/**
	 * @Desc:根据服务技能枚举值返回背景
	 * @param genreInt @return Drawable
	 */
	public static Drawable getGenreBackground(int genreInt) {
		Drawable Background;
		switch (genreInt) {
		case 1:
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.gener_foot_bg_color);
			break;
		case 2:
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.gener_massage_bg_color);
			break;
		case 3:
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.gener_spa_bg_color);
			break;
		case 4:
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.gener_chinapush_bg_color);
			break;
		case 5:
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.gener_blind_massage_bg_color);
			break;
		default:
			// Any code outside 1..5, including 0, falls back to the same drawable as code 5.
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.gener_blind_massage_bg_color);
			break;
		}
		return Background;
	}

	/**
	 * @Desc:根据服务性别返回背景(用户中心处)
	 */
	public static Drawable getGenderBackground(String gender) {
		Drawable Background;
		if ("female".equals(gender)) {
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.js_list_female_bg);
		} else if ("male".equals(gender)) {
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.js_list_male_bg);
		} else {
			// Null or unrecognised gender gets the female background; "female".equals keeps a null
			// argument from throwing.
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.js_list_female_bg);
		}
		return Background;
	}

	public static Drawable getGenderIcon(String gender) {
		Drawable Background;
		if ("female".equals(gender)) {
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.female_icon);
		} else if ("male".equals(gender)) {
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.male_icon);
		} else {
			// Unlike getGenderBackground, the fallback here is the male icon.
			Background = JcjApp.getInstance().getResources().getDrawable(R.drawable.male_icon);
		}
		return Background;
	}

	/**
	 * @Desc: 根据评分（按0.5取整）设置星级图片
	 * @param value @param serve_level @param
	 *       middle_star @param middle_star_half @param middle_star_gray
	 */
	public static void judgeRatingLevel(String value, ImageView serve_level[], int middle_star, int middle_star_half,
			int middle_star_gray) {

		// Every star starts gray, so on a parse failure, a score of 0 or a score above 5 (no
		// branch matches) the row stays all gray.
		for (int i = 0; i < serve_level.length; i++) {
			serve_level[i].setImageResource(middle_star_gray);
		}
		try {
			// Rounds to one decimal, then to the nearest half: "3.74" gives F = round(37.4)/10 =
			// 3.7, then round(7.4)/2 = 3.5, so stars 0-2 become full and star 3 half.
			float F = Math.round(Float.valueOf(value) * 10) / (float) 10;

			float zhengshu = Math.round(2 * F) / (float) 2;
			// end equals zhengshu; halves are exact in float, so the == checks against 0.5 steps
			// match reliably.
			float end = 10 * zhengshu / 10;
			if (0 == end) {

			} else if (0.5 == end) {
				// An empty array throws here and is swallowed by the catch below.
				serve_level[0].setImageResource(middle_star_half);
			} else if (1 == end) {
				for (int i = 0; i < serve_level.length; i++) {

					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (1.5 == end) {
				for (int i = 0; i < serve_level.length; i++) {

					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (2 == end) {
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (2.5 == end) {
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (2 == i) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (3 == end) {
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (2 == i) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (3.5 == end) {
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (2 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (3 == i) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (4 == end) {
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (2 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (3 == i) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (4.5 == end) {
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (2 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (3 == i) {
						serve_level[i].setImageResource(middle_star);
					} else if (4 == i) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (5 == end) {
				// Only the full-score branch also forces each star visible; the loops touch only
				// indices present in the array, so a shorter array is filled as far as it goes.
				for (int i = 0; i < serve_level.length; i++) {
					if (0 == i) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (1 == i) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (2 == i) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (3 == i) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (4 == i) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					}

				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * 图片加载
	 * 
	 * @param url
	 * @param iv
	 */
	public static void loadImage(String url, ImageView iv) {
		// Empty url or missing view is logged and skipped instead of passed to ImageLoader.
		if (!TextUtils.isEmpty(url) && iv != null) {
			ImageLoader.getInstance().displayImage(url, iv);
		} else {
			Logger.e(LOGTAG, "显示图片：url或image对象为空，需要检查");
		}
	}

	/**
	 * 弹出Toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 取得要带到请求中的参数，一般是用户口令
	 * 
	 * @return
	 */
	public static Map<String, Object> getTokenParams() {
		// Throws NullPointerException if no global token is cached, since .token is read directly.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalCacheUtils.getGlobalToken().token);

		return map;
	}

	/**
	 * 计算年龄（根据出生年份）
	 * 
	 * @param birthday
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String age(String birthday) {
		String age = "";
		if (TextUtils.isEmpty(birthday)) {
			return "";
		}
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d = new Date();
		// Only the year is compared: the first four chars of today's yyyy-MM-dd string minus the
		// first four chars of birthday, so month and day never change the result and a non-numeric
		// prefix throws NumberFormatException.
		String nowYear = sdf.format(d).substring(0, 4);
		age = (Integer.parseInt(nowYear) - Integer.parseInt(birthday.substring(0, 4))) + "";
		return age;
	}

	/**
	 * 计算年龄（根据出生年份）
	 * 
	 * @param birthday
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String ageFormat(String birthday) {
		String age = "";
		if (TextUtils.isEmpty(birthday)) {
			return "";
		}

		Calendar c = Calendar.getInstance();
		int nowYear = c.get(Calendar.YEAR);
		// Here birthday must be the year alone; the whole string is parsed and "岁" is appended to
		// the difference.
		age = nowYear - Integer.parseInt(birthday) + "岁";
		return age;
	}

	/**
	 * 封装的启动活动需要用户登录的方法
	 *
	 * @param ctx
	 *          内容
	 * @param listener
	 *          监听
	 */
	public static void startActivityNeedLogin(final Context ctx, LoginManager.OnLoginListener listener) {
		// 资料未完善时提示去完善信息，否则走登录流程
		if (LocalCache.getGlobalUser() != null) {
			// The completion prompt is shown when the cached user has no passport_state, or is in
			// state "register" with profile_audited_state "auditable"; otherwise the normal login
			// flow runs and listener is passed on. The listener is not used on the prompt branch.
			if (LocalCache.getGlobalUser().passport_state == null
					|| (LocalCache.getGlobalUser().passport_state.equals("register")
							&& "auditable".equals(LocalCache.getGlobalUser().profile_audited_state))) {
				CompleteInfoPromptDialog dialog = new CompleteInfoPromptDialog(ctx,
						new CompleteInfoPromptDialog.OnChooseListener() {
							@Override
							public void onChoose(String string) {
								// Only the "go" choice opens SettingInfoActivity; any other choice
								// just lets the dialog close.
								if ("go".equals(string)) {
									Intent intent = new Intent(ctx, SettingInfoActivity.class);
									ctx.startActivity(intent);
								}
							}
						});
				dialog.show();
			} else {
				// LoginManager receives only whether a token exists; it decides itself whether to
				// show LoginActivity before calling afterLogin.
				boolean hasToken = GlobalCacheUtils.getGlobalToken() == null ? false : true;
				LoginManager.execute(ctx, LoginActivity.class, hasToken, listener);
			}

		} else if (LocalCache.getGlobalUser() == null) {
			boolean hasToken = GlobalCacheUtils.getGlobalToken() == null ? false : true;
			LoginManager.execute(ctx, LoginActivity.class, hasToken, listener);
		}

	}

	/**
	 * 封装的启动活动需要用户登录的方法
	 * 
	 * @param ctx
	 *            内容
	 * @param targetActivity
	 *            目标活动
	 */
	public static void startNeedLoginActivity(final Context ctx, final Class<?> targetActivity) {
		boolean hasToken = GlobalCacheUtils.getGlobalToken() == null ? false : true;
		LoginManager.execute(ctx, LoginActivity.class, hasToken, new LoginManager.OnLoginListener() {

			@Override
			public void afterLogin() {
				// The target is started from afterLogin, so it opens only once LoginManager
				// reports a login.
				Intent i = new Intent(ctx, targetActivity);
				ctx.startActivity(i);
			}
		});
	}

	/**
	 * 封装的启动活动需要用户登录的方法
	 * 
	 * @param ctx
	 *            内容
	 * @param targetActivity
	 *            目标活动
	 */
	public static void startNeedLoginActivityAndFinish(final Context ctx, final Class<?> targetActivity) {
		boolean hasToken = GlobalCacheUtils.getGlobalToken() == null ? false : true;
		LoginManager.execute(ctx, LoginActivity.class, hasToken, new LoginManager.OnLoginListener() {

			@Override
			public void afterLogin() {
				Intent i = new Intent(ctx, targetActivity);
				ctx.startActivity(i);
			}
		});
	}

	/**
	 * @Desc:登录后发送广播，并带上mid启动目标活动
	 * @param ctx @param targetActivity @param mid
	 */
	public static void startNeedLoginPhoneActivity(final Context ctx, final Class<?> targetActivity, final String mid) {
		boolean hasToken = GlobalCacheUtils.getGlobalToken() == null ? false : true;
		LoginManager.execute(ctx, LoginActivity.class, hasToken, new LoginManager.OnLoginListener() {
			@Override
			public void afterLogin() {

				// The broadcast with isUserCenter=false goes out before the target starts, and mid
				// is forwarded as the "mid" extra.
				Intent intent2 = new Intent("com.mibezo.addIntent");
				intent2.putExtra("isUserCenter", false);
				ctx.sendBroadcast(intent2);
				Intent i = new Intent(ctx, targetActivity);
				i.putExtra("mid", mid);
				ctx.startActivity(i);
			}
		});
	}

	/**
	 * 需要用户登录，登录后发送广播的方法
	 * 
	 * @param ctx
	 *            内容
	 */
	public static void startLoginActivity(final Context ctx, Class<?> targetActivity) {
		boolean hasToken = GlobalCacheUtils.getGlobalToken() == null ? false : true;
		LoginManager.execute(ctx, LoginActivity.class, hasToken, new LoginManager.OnLoginListener() {

			@Override
			public void afterLogin() {
				// After login this sends only the broadcast, with isUserCenter=true, and starts no
				// activity.
				Intent intent2 = new Intent("com.mibezo.addIntent");
				intent2.putExtra("isUserCenter", true);
				ctx.sendBroadcast(intent2);
			}
		});
	}

    public static String toJsonStr(Object obj) {
        // Null gives "" rather than Gson's "null".
        if (obj == null)
            return "";
        Gson gson = new Gson();
        return gson.toJson(obj);
    }


    public static void setAge(TextView textView, String birthday, int sex) {
        textView.setText(JcUtil.age(birthday));
        // sex 0 selects the male icon and color; any other value selects the female ones.
        textView.setCompoundDrawablesWithIntrinsicBounds(sex == 0 ? R.drawable.ic_user_male : R.drawable.ic_user_famale, 0, 0, 0);
        textView.setBackgroundColor(Color.parseColor(sex == 0 ? "#6addde" : "#fea4b7"));
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDate(String timeStamp, String dateFormat) {
        // Empty or "0" means no time and gives "". timeStamp is in seconds, hence the
        // multiplication by 1000 below.
        if (TextUtils.isEmpty(timeStamp) || "0".equals(timeStamp)) {
            return "";
        }
        String date = "";
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // Rendered in the fixed GMT+8 zone, independent of the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long lcc_time = Long.valueOf(timeStamp);
        date = sdf.format(new Date(lcc_time * 1000L));
        return date;
    }

    public static long timeStampChangeLong(String timeStamp, String dateFormat) {
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The result is timeStamp seconds converted to milliseconds, e.g. "5" gives 5000; a null
        // or non-numeric string throws NumberFormatException.
        long lcc_time = Long.valueOf(timeStamp);
        Date date = new Date(lcc_time * 1000L);

        return date.getTime();
    }


    public static void replace(List<String> list, String url, int number) {
        if (list == null)
            return;
        // number past the end leaves the list unchanged. Inside the list, the item at number is
        // replaced; equal to size, url is appended. E.g. [a,b,c] with 1 gives [a,url,c], with 3
        // gives [a,b,c,url], with 4 stays [a,b,c].
        if (list.size() < number)
            return;
        if (list.size() > number) {
            list.remove(number);
        }
        list.add(number, url);
    }

    public static void loginHX() {
        // The chat SDK app key is set from the cached token before login, so the token and its
        // chat part must be non-null.
        EMChatConfig.getInstance().APPKEY = GlobalCacheUtils.getGlobalToken().chat.appkey;
        EMChatManager.getInstance().login(GlobalCacheUtils.getGlobalToken().chat.username, GlobalCacheUtils.getGlobalToken().chat.password, new EMCallBack() {

            @Override
            public void onSuccess() {
                Logger.d("main", "登陆聊天服务器成功！");
                // Conversations are loaded only after a successful login; failures are only
                // logged.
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

    /***
     * @param longitude1 User经度
     * @param latitude1 User纬度
     * @param longitude2 附近少年经度
     * @param latitude2 附近少年纬度
     * @return distance 返回两个经纬度之间的距离（km）
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2){
        double Lat1 = rad(latitude1);
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;
        double b = rad(longitude1) - rad(longitude2);
        // Haversine formula: the central angle in radians, scaled by the radius below to give
        // meters.
        double distance =2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        distance = distance * EARTH_RADIUS;//精确距离的数值
        // Math.round returns a long, so /10000 truncates to whole meters before /1000.0 converts
        // to km. E.g. 1234.5678 m gives 12345678/10000 = 1234, then 1.234 km.
        distance = Math.round(distance*10000)/10000/1000.0;
        // Then rounds to one decimal km: 1.234 gives round(12.34)/10.0 = 1.2.
        distance = Math.round(distance*10)/10.0;
        return distance;
    }

    private static double rad(double d){
        return d * Math.PI / 180.0;
    }


    //获取时间差//时间戳
    public static long getTimeDifference(String publicDate) {
        // Appending "000" turns a seconds timestamp into milliseconds as a string; Long.parseLong
        // below throws on null or non-numeric input.
        publicDate = publicDate + "000";
        Date date = new Date();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now_date = sdf.format(date);
        // Both times are formatted to whole seconds and parsed back, so milliseconds are dropped
        // before subtracting.
        String old_data = sdf.format(Long.parseLong(publicDate));
        long minute = 0;
        try {
            Date d1 = sdf.parse(now_date);
            Date d2 = sdf.parse(old_data);
            // Whole minutes, truncated toward zero: 90 seconds gives 1. On a ParseException the
            // method returns 0.
            minute = (d1.getTime() - d2.getTime()) / (1000 * 60);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }


    //时间差转换成文字
    public static String getLastAT(long minute) {
        String lastAt = "";
        // Anything under 15 minutes, negative differences included, counts as online. The lower
        // bounds below repeat the previous upper bound, so the buckets do not overlap. E.g. 200
        // minutes falls in [180, 360) and gives "3小时前".
        if (minute < 15) {
            lastAt = "在线";
        } else if (minute >= 15 && minute < 30) {
            lastAt = "15分钟前";
        } else if (minute >= 30 && minute < 60) {
            lastAt = "30分钟前";
        } else if (minute >= 60 && minute < 180) {
            lastAt = "1小时前";
        } else if (minute >= 60 * 3 && minute < 60 * 6) {
            lastAt = "3小时前";
        } else if (minute >= 60 * 6 && minute < 60 * 12) {
            lastAt = "6小时前";
        } else if (minute >= 60 * 12 && minute < 60 * 24) {
            lastAt = "12小时前";
        } else if (minute >= 60 * 24 && minute < 60 * 24 * 2) {
            lastAt = "1天前";
        } else if (minute >= 60 * 24 * 2 && minute < 60 * 24 * 3) {
            lastAt = "2天前";
        } else if (minute >= 60 * 24 * 3 && minute < 60 * 24 * 4) {
            lastAt = "3天前";
        } else if (minute >= 60 * 24 * 4 && minute < 60 * 24 * 5) {
            lastAt = "4天前";
        } else if (minute >= 60 * 24 * 5 && minute < 60 * 24 * 6) {
            lastAt = "5天前";
        } else if (minute >= 60 * 24 * 6 && minute < 60 * 24 * 7) {
            lastAt = "6天前";
        } else if (minute >= 60 * 24 * 7 && minute < 60 * 24 * 8) {
            lastAt = "一星期前";
        } else {
            // Seven days and beyond all give "一星期前".
            lastAt = "一星期前";
        }
        return lastAt;
    }



    //得到纯数字电话
    public static String getPhoneNum(String phone){
        StringBuffer stringBuffer = new StringBuffer();
        char[] numbers = phone.toCharArray();
        for(int i = 0;i<numbers.length;i++){
            // Keeps only chars for which Character.isDigit is true, e.g. "(12) 3-4" gives "1234";
            // null throws.
            if (Character.isDigit(numbers[i]))
                stringBuffer.append(numbers[i]);
        }
        return stringBuffer.toString();
    }



    //得到当前按摩师/商家的电话
    public static String getAccountPhoneNum(){
        // Returns element 0 of Session's user info array.
        return Session.getInstance().getUserInfo()[0];
    }



    //提示拨打电话的对话框
    public static void dialogPhone(final Context context,final String phone){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否拨打此号码？");
        builder.setMessage(phone);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * 把电话号码进行模糊处理
     * @param phone 需要模糊处理的电话号码
     * @return
     */
    public static String mistinessPhone(String phone){
        // Keeps chars 0-2, replaces 3-6 with four asterisks, keeps 7 onward: "12345678901" gives
        // "123****8901". Strings shorter than 7 chars throw StringIndexOutOfBoundsException.
        return phone.substring(0,3)+"****"+phone.substring(7);
    }



    //格式化金额
    public static String formatTWOdecimals(String str,boolean b){
        // str is in hundredths, so "1234" gives 12.34. With b, the %+ flag forces a sign
        // ("+12.34"); without it "-50" gives "-0.50". The default locale decides the decimal
        // separator.
        Double cash = (Double.parseDouble(str)*0.01);
        String returnStr = "";
        if(b){
            returnStr = String.format("%1$+.2f",cash);
        }else
            returnStr = String.format("%1$.2f",cash);
        return returnStr;
    }



    public static String formatPoints(String cash,boolean b){
        String returnStr = "";
        long pointsLong = Long.parseLong(cash);
        if (b){
            // With b the sign is always shown: "30" gives "+30分"; non-numeric input throws
            // NumberFormatException.
            returnStr = String.format("%+d分",pointsLong) ;
        }else
            returnStr = String.format("%d分",pointsLong);
        return returnStr;
    }
}
