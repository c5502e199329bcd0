/*
 * Turns each battery broadcast into the status line LockScreenView draws under the date. It
 * computes a percentage, picks a full, charging or remaining label, stores it in the view's
 * batteryText, and redraws only when the activity's prefs report the screen on.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cn.com.lw.LockScreenActivity;

class BatteryReceiver extends BroadcastReceiver {
    final LockScreenView view;
    final LockScreenActivity activity;

    BatteryReceiver(final LockScreenView view, final LockScreenActivity activity) {
        super();
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Multiplying before dividing keeps integer precision: level 45 on scale 50 gives 4500 /
        // 50 = 90.
        final int n = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);

        // Charging, or full while plugged in; at 100% either reads as full.
        final int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            if (n == 100) {
                this.view.batteryText = "已充满 (" + n + "%)";
            } else {
                this.view.batteryText = "正在充电 (" + n + "%)";
            }
        } else {
            this.view.batteryText = "剩余电量 (" + n + "%)";
        }
        System.out.println("获取剩余电量");
        // Redraws only while the screen is on.
        if (view.activity.prefs.isScreenOn()){
            this.view.invalidate();
        }
    }
}
