/*
 * Application subclass that publishes itself as a static singleton, initialises the shared image
 * loader and the EMChat SDK at startup, and exposes a device identifier and the chat username from
 * the cached token. The public static flags are process-wide switches that other screens read and
 * reset.
 */
package com.mibezo.app4w;

import com.easemob.chat.EMChat;
import com.mibezo.app4w.lib.BaseApplication;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Token;
import com.mibezo.app4w.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：全局单例、图片加载器和环信初始化
 */
public class JcjApp extends BaseApplication {
	private static JcjApp instance;
	/** 资料已修改，个人中心需要刷新 */
	public static boolean isEdit = false;
	/** 下次登录需要检查状态 */
	public static boolean isNeedCheckState = false;
	/** 下次登录需要检查城市 */
	public static boolean isNeedCheckCity = false;
	/** 广告轮播已启动 */
	public static boolean isBannerStart = false;
	public static int empty_key = R.id.tag_empty;

	public static JcjApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EMChat.getInstance().init(this);
	}

	/** 设备标识 */
	public String getUUID() {
		return Tools.getUUID();
	}

	/** 当前环信用户名 */
	public String getUserName() {
		Token token = GlobalCacheUtils.getGlobalToken();
		// Returns null when no token is cached or the token carries no chat section.
		return token == null || token.chat == null ? null : token.chat.username;
	}
}
