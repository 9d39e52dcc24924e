/*
 * Subscribes to every enabled location provider when created and runs each fix through
 * onLocationChanged, starting with the newest cached one. Every fix updates the Session
 * coordinates and starts a background city lookup. Reporting is throttled by an interval and a
 * distance stored as strings in the "mibezo" preferences. Updates are removed in onDestroy.
 */
package com.mibezo.app4w.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务：取设备位置存入Session（经纬度、城市），并按后台给的间隔和距离上报（HttpHelper.postGeo）
 */
public class GeoService extends Service implements LocationListener {
	/** 后台未给出时的上报间隔（秒）和可忽略距离（米） */
	private static final long DEFAULT_INTERVAL = 300;
	private static final double DEFAULT_DISTANCE = 100;

	private LocationManager locationManager;
	private SharedPreferences sp;

	/** 上次上报的时间（0 表示还未上报）和位置 */
	private long lastPostTime = 0;
	private double lastLat;
	private double lastLng;

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				// Requests fixes with a 60 s minimum time and no minimum distance, leaving
				// throttling to onLocationChanged.
				locationManager.requestLocationUpdates(provider, 60 * 1000, 0, this);
				Location l = locationManager.getLastKnownLocation(provider);
				// Keeps the most recent cached fix across providers, so the Session is filled
				// before any fresh update arrives.
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				// 没有定位权限
			}
		}
		if (last != null) {
			onLocationChanged(last);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		final double lat = location.getLatitude();
		final double lng = location.getLongitude();
		Session.getInstance().setLatitude(lat);
		Session.getInstance().setLongitude(lng);
		updateCity(lat, lng);

		long now = System.currentTimeMillis();
		// The first fix always reports; later ones need both the interval and the distance, with
		// getDistance scaled by 1000 to compare in metres. With the defaults, a fix 400 s and 150
		// m from the last report posts. A fix 400 s and 50 m away does not, and it leaves the last
		// report unchanged, so later fixes are still measured from the old point.
		if (lastPostTime == 0
				|| (now - lastPostTime >= readLong("check_time_interval", DEFAULT_INTERVAL) * 1000
				&& JcUtil.getDistance(lastLng, lastLat, lng, lat) * 1000 > readDouble("max_ignorable_distance", DEFAULT_DISTANCE))) {
			lastPostTime = now;
			lastLat = lat;
			lastLng = lng;
			HttpHelper.postGeo();
		}
	}

	/** 反查城市名，存为服务器city_name的形式（如“北京”，不带“市”）；查不到时不改 */
	private void updateCity(final double lat, final double lng) {
		if (!Geocoder.isPresent()) {
			return;
		}
		// Geocoder lookups can block, so each fix runs its query on a new thread, and
		// Session.setCity is called off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(GeoService.this, Locale.CHINA).getFromLocation(lat, lng, 1);
					if (list == null || list.isEmpty()) {
						return;
					}
					String city = list.get(0).getLocality();
					// Falls back to the administrative area when no locality is given.
					if (city == null) {
						city = list.get(0).getAdminArea();
					}
					if (city == null) {
						return;
					}
					if (city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					Session.getInstance().setCity(city);
				} catch (Exception e) {
					// 反查失败，保留原城市
				}
			}
		}.start();
	}

	private long readLong(String key, long def) {
		try {
			// A missing or non-numeric stored string falls back to the default.
			return Long.parseLong(sp.getString(key, ""));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private double readDouble(String key, double def) {
		try {
			return Double.parseDouble(sp.getString(key, ""));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			locationManager.removeUpdates(this);
		} catch (SecurityException e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
}
