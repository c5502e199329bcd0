/*
 * Click handler whose onClick ignores the button index and just dismisses the dialog it receives;
 * the activity given at construction is only held in a field.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Closes the app info dialog.
 */
public class AppInfoBackListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public AppInfoBackListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
