package unnamed;

import android.content.DialogInterface;

import cn.com.lw.ShortcutListActivity;

/**
 * Closes the dialog that asks to reset the shortcuts.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

	final ShortcutListActivity activity;

	public CancelClickListener(ShortcutListActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
