/*
 * Click handler that only dismisses the dialog it receives, whatever the button index; it reads no
 * points and opens no offers page.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Closes the insufficient-points dialog.
 */
public class InsufficientPointsBackListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public InsufficientPointsBackListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
