/*
 * Keeps the lock screen armed in the background. onStart disables the system keyguard and
 * registers a LockStateReceiver for screen-off and phone-state broadcasts, and launchLockScreen
 * opens LockScreenActivity as a new task. onCreate marks the service foreground. When the
 * notification preference is on, it also posts a notification that opens the lock screen when
 * tapped. onDestroy re-enables the keyguard and unregisters the receiver.
 */
package cn.com.lw;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import unnamed.AppHelper;
import unnamed.LockStateReceiver;

public class LockScreenService extends Service {

	public boolean inCall;
	private BroadcastReceiver screenReceiver;
	KeyguardManager keyguardManager = null;
	KeyguardManager.KeyguardLock keyguardLock = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppHelper helper = new AppHelper(this);
		setForeground(true);
		if(helper.preferences.getBoolean("notification", true)) {
			Notification notification = new Notification(helper
					.getResourceId("drawable", "icon"), "锁屏服务启动(设置界面可以关闭本图标)",
					System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, LockScreenActivity.class), 0);
			notification.setLatestEventInfo(this, getText(helper.getResourceId("string", "app_name")), "点击进入锁屏界面",
					pendingIntent);
			startForeground(30865, notification);
		}
		System.out.println("LockScreenService onCreate");
	}

	@Override
	public void onDestroy() {
		System.out.println("LockScreenService onDestroy");
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Disables the system keyguard so this app's screen stands in for it. onDestroy re-enables
		// it. A later start keeps the first lock and receiver, which onDestroy releases.
		if (keyguardLock == null) {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("lockscreen");
		}
		keyguardLock.disableKeyguard();
		if (screenReceiver == null)
			registerScreenReceiver();
		System.out.println("LockScreenService onStart");
	}
	
	/**
	 * One receiver instance is registered twice, once per filter, so the single unregisterReceiver
	 * call in onDestroy removes both registrations.
	 */
	public void registerScreenReceiver() {
        screenReceiver = new LockStateReceiver(this);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(screenReceiver, phoneFilter);
    }
	
	public void launchLockScreen(Context c) {
		Intent intent = new Intent();
		// NEW_TASK is required when starting an activity from a non-activity context such as this
		// service. EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setClass(c, LockScreenActivity.class);
		c.startActivity(intent);
	}
}
