/*
 * Runs a background thread from creation until destruction that sleeps in 30 ms steps for as long
 * as the flag stays set; binding is refused with an exception.
 */
package com.mibezo.app4w.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyService extends Service {

	/**
	 * Volatile so the loop thread sees onDestroy clearing it and leaves its loop.
	 */
	private volatile boolean flag;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	
	@Override
	public void onCreate() {
		startWatchDog();
		super.onCreate();
	}
	
	private void startWatchDog(){
		if(!flag){
			flag=true;
			new Thread(){
				public void run() {
					while(flag){
						try {
							Thread.sleep(30);
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onDestroy() {
		flag = false;
		super.onDestroy();
	}
}
