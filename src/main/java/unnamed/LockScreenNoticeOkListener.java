package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Closes the notice shown when the lock is switched on.
 */
public class LockScreenNoticeOkListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public LockScreenNoticeOkListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
