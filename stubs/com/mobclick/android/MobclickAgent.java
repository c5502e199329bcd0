/*
 * Every method only prints a line; none records or sends anything.
 */
package com.mobclick.android;

import android.content.Context;

/** Stand-in for the analytics service, which can't be had here: each call prints its name. */
public class MobclickAgent {

	public static void update(Context context) {
		System.out.println("MobclickAgent update");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		System.out.println("MobclickAgent setUpdateOnlyWifi " + onlyWifi);
	}

	public static void onError(Context context) {
		System.out.println("MobclickAgent onError");
	}

	public static void onResume(Context context) {
		System.out.println("MobclickAgent onResume");
	}

	public static void onPause(Context context) {
		System.out.println("MobclickAgent onPause");
	}

	public static void onEvent(Context context, String event) {
		System.out.println("MobclickAgent onEvent " + event);
	}
}
