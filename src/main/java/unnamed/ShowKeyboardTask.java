/*
 * Timer job that forces the soft keyboard open for the password field, first with showSoftInput
 * and then by toggling with SHOW_FORCED.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import cn.com.lw.LockScreenActivity;

import java.util.TimerTask;

public class ShowKeyboardTask extends TimerTask {

	final LockScreenActivity activity;

	public ShowKeyboardTask(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputManager.showSoftInput(activity.passwordInput, InputMethodManager.SHOW_FORCED);
		activity.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
