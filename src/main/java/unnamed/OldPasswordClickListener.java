package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import cn.com.lw.LockScreenPreferenceActivity;
import cn.com.lw.MazeActivity;

/**
 * OK of the old-password dialog: the right numeric password leads on to drawing the new pattern.
 */
public class OldPasswordClickListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final String oldPassword;

	public OldPasswordClickListener(LockScreenPreferenceActivity activity, String oldPassword) {
		this.activity = activity;
		this.oldPassword = oldPassword;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (activity.oldPasswordInput.getText().toString().equals(oldPassword)) {
			activity.startActivity(new Intent(activity, MazeActivity.class));
		} else {
			activity.helper.showToast("旧密码输入错误").show();
		}
	}
}
