/*
 * Click handler that ignores the button index and calls the activity's launchBitmapActivity with
 * the value 3; it does not dismiss the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Opens the gallery of the built-in photos.
 */
public class BuiltInImageClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public BuiltInImageClickListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.launchBitmapActivity(3);
	}
}
