/*
 * Click handler that ignores the button index and calls the activity's pickImage; it does not
 * dismiss the dialog or touch preferences.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Asks for a local picture.
 */
public class LocalImageClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public LocalImageClickListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.pickImage();
	}
}
