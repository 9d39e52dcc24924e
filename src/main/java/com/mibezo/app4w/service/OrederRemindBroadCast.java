/*
 * Base receiver for the order reminder broadcast. On receipt it reads the order extra and shows
 * its nickname in a short toast. Subclasses must supply onNewMessage.
 */
package com.mibezo.app4w.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.model.OrderInfo;

public abstract class OrederRemindBroadCast extends BroadcastReceiver {
	
	private OrderInfo orderInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects the order extra that OrderRemindService puts on every reminder intent.
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		Toast.makeText(JcjApp.getInstance(), orderInfo.nickname,
				Toast.LENGTH_SHORT).show();
	}

	protected abstract void onNewMessage();
}
