/*
 * Handles the button on the password dialog. It hides the keyboard and compares the typed text
 * with the stored password. On a match it closes the lock screen when mode is -1 and otherwise
 * launches the shortcut numbered mode. A mismatch shows an error toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.com.lw.LockScreenActivity;

public class PasswordConfirmListener implements DialogInterface.OnClickListener {

	final LockScreenActivity activity;
	final int mode;

	public PasswordConfirmListener(LockScreenActivity activity, int mode)
	{
		this.activity = activity;
		this.mode = mode;
	}

	public void onClick(DialogInterface dialog, int which) {
		try{
			activity.inputManager.hideSoftInputFromWindow(activity.passwordInput.getWindowToken(), 0);
			String password = activity.prefs.preferences.getString(activity.getString(activity.prefs.getResourceId("string", "password")), "");
			String inputPassword = activity.passwordInput.getText().toString();
			if(inputPassword.equals(password))
			{
				if(mode == -1)
				{
					activity.finish();
				}
				else
				{
					activity.launchShortcut(mode);
				}
			}
			else
			{
				Toast.makeText(activity, "密码错误", Toast.LENGTH_LONG).show();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
