/*
 * Schedules an alarm for each order carried in a start intent. The order is copied into a
 * broadcast intent, and AlarmManager fires that broadcast at the booked time plus the global
 * confirmation delay. A start intent with no order extra does nothing. If the booked time cannot
 * be converted, the alarm fires the delay after the current time. Binding is not offered, and
 * onBind returns null.
 */
package com.mibezo.app4w.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.model.OrderInfo;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Logger;

import java.util.UUID;

/**
 * @class_name OrderRemindService
 * @desp 预约提醒服务类
 */
public class OrderRemindService extends Service {

	private static final String TAG = "Test";
	private OrderInfo orderInfo;
	private Intent intent2;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.i(TAG, "Service onStart--->");
		if (intent == null || intent.getSerializableExtra("orderInfo") == null) {
		} else {
			orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
			intent2 = new Intent();
			intent2.setAction("com.facelikew.order");
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderInfo", orderInfo);
			intent2.putExtras(bundle);
			long triggerAtTime = 0;

			// 预约时间加上确认延迟后触发广播
			try {
				// With confirmation_delay_seconds at its initial 3600, a booked time of T ms
				// triggers at T + 3,600,000 ms.
				triggerAtTime = JcUtil.timeStampChangeLong(orderInfo.booked_time,"")+ Global.confirmation_delay_seconds* 1000;
			} catch (Exception e) {
				triggerAtTime=System.currentTimeMillis()+Global.confirmation_delay_seconds* 1000;
			}

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// A random request code makes each PendingIntent distinct, so a later order's alarm
			// does not replace an earlier one. FLAG_UPDATE_CURRENT only matters when two codes
			// collide.
			PendingIntent pi = PendingIntent.getBroadcast(JcjApp.getInstance(), UUID.randomUUID().hashCode(),
					intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when the
			// alarm fires.
			am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
			super.onStart(intent, startId);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
