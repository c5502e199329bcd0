/*
 * Click handler that only dismisses the dialog passed to onClick, ignoring which button fired; it
 * writes no preference and calls nothing on the activity.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Closes the activate dialog without spending points.
 */
public class ActivateCancelListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public ActivateCancelListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
