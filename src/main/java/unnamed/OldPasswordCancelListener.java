/*
 * Click handler that only dismisses the dialog passed in, whatever button fired, so any old
 * password typed so far is never checked.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Closes the old-password dialog.
 */
public class OldPasswordCancelListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public OldPasswordCancelListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
