/*
 * Click handler that forwards every button press to openFeedback on the activity's controller; it
 * neither dismisses the dialog nor reads the button index.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Opens the feedback screen.
 */
public class FeedbackClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public FeedbackClickListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.controller.openFeedback();
	}
}
