package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Stores false under the notice's key, so the notice is not shown again.
 */
public class HideLockScreenNoticeListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final String key;

	public HideLockScreenNoticeListener(LockScreenPreferenceActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.helper.preferences.edit().putBoolean(key, false).commit();
	}
}
