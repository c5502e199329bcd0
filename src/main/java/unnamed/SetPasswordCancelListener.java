package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

import java.lang.reflect.Field;

/**
 * Closes the set-password dialog, also after a mismatch has held it open by clearing mShowing.
 */
public class SetPasswordCancelListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public SetPasswordCancelListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}
}
