package com.lorremex.radio.util;

import android.os.PowerManager;

/**
 * Keeps the wake lock taken for streaming, so that stopping from another RadioController
 * can release it.
 */
public class MyWakeLock {

	private static MyWakeLock instance = new MyWakeLock();
	private PowerManager.WakeLock myWakeLock;

	public static MyWakeLock getInstance() {
		return instance;
	}

	public void setMyWakeLock(PowerManager.WakeLock wakeLock) {
		myWakeLock = wakeLock;
	}

	public PowerManager.WakeLock getMyWakelock() {
		return myWakeLock;
	}
}
