/*
 * Click handler that ignores the button index and calls showMore on the activity's controller; the
 * dialog is not dismissed here.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Shows the author's other apps.
 */
public class OtherAppsClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public OtherAppsClickListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.controller.showMore();
	}
}
