package unnamed;

import android.content.DialogInterface;

import cn.com.lw.ShortcutListActivity;

/**
 * Removes both shortcut slots' stored apps and rebuilds the list with the default actions.
 */
public class ResetClickListener implements DialogInterface.OnClickListener {

	final ShortcutListActivity activity;

	public ResetClickListener(ShortcutListActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.settings.preferences.edit().remove("packageName0").remove("className0")
				.remove("packageName1").remove("className1").commit();
		activity.itemList.clear();
		activity.loadItems();
		activity.adapter.notifyDataSetChanged();
	}
}
