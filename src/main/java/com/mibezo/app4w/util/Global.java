/*
 * Holds process-wide mutable state in public static fields: session user and token, lookup lists
 * and maps, chat users, heartbeat state and the reminder delay. Fields stay null unless set here,
 * and access is unsynchronized, so readers must handle unset values.
 */
package com.mibezo.app4w.util;

import com.mibezo.app4w.data.WarningData;
import com.mibezo.app4w.model.AreaCities;
import com.mibezo.app4w.model.Genre;
import com.mibezo.app4w.model.Heartbeat;
import com.mibezo.app4w.model.HxUser;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.model.Token;
import com.mibezo.app4w.model.User;

import java.util.HashMap;
import java.util.List;

public class Global {
	public static List<AreaCities> areaCitiesList;
	public static List<Genre> genresList;
	public static HashMap<String, String> genresMap;
	public static User user;
	public static Token token;
	public static NearWaiter nearWaiter;
	public static boolean registered;
	public static String TEMP_IMAGE_FILE_NAME;
	public static List<HxUser> hxUserList;
	public static HxUser hxUser;
	/**
	 * Created eagerly, unlike the other collections, so callers can add to it without a null
	 * check.
	 */
	public static HashMap<String, HxUser> hxUsers = new HashMap<String, HxUser>();
	public static Heartbeat heartBeat;
	public static boolean isStopHeartBeat = true;
	public static WarningData warningData = null;
	
	// 确认延迟时间（秒）
	public static int confirmation_delay_seconds = 3600;
}
