/*
 * Click handler that ignores the button index and calls showOffers on the activity's controller;
 * it does not dismiss the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Opens the offers, where points are earned.
 */
public class GetPointsClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public GetPointsClickListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.controller.showOffers();
	}
}
