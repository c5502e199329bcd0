package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.com.lw.LockScreenPreferenceActivity;

import java.lang.reflect.Field;

/**
 * OK of the set-password dialog. A stored numeric password must be typed first. The dialog's
 * mShowing field is handed to verifyPassword: set false on a mismatch, it keeps the dialog open.
 */
public class SetPasswordClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final EditText newPasswordInput;
	final EditText newPasswordInput2;
	final String oldPassword;

	public SetPasswordClickListener(LockScreenPreferenceActivity activity, EditText newPasswordInput,
			EditText newPasswordInput2, String oldPassword) {
		this.activity = activity;
		this.newPasswordInput = newPasswordInput;
		this.newPasswordInput2 = newPasswordInput2;
		this.oldPassword = oldPassword;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (!oldPassword.equals("") && !oldPassword.startsWith("maze")
				&& !activity.oldPasswordInput.getText().toString().equals(oldPassword)) {
			activity.helper.showToast("旧密码输入错误").show();
			return;
		}
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			activity.verifyPassword(newPasswordInput.getText().toString(),
					newPasswordInput2.getText().toString(), field, dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
