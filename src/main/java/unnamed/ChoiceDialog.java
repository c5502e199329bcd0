/*
 * Dialog whose list is built once, in the constructor, from PackageManager's launcher activities:
 * each app's icon, turned into a Bitmap by the activity, and its label make one row of a ListView.
 * The apps list is kept, so a click position maps back to the same ResolveInfo. The caller must
 * set slot before the user picks. The click writes the package and class names under keys suffixed
 * with that slot, then clears and reloads the activity's item list and refreshes its adapter.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.lw.ShortcutListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the launchable apps. Picking one stores it for the slot (0 the call shortcut, 1 the
 * messaging one) and rebuilds the shortcut list.
 */
public class ChoiceDialog extends Dialog implements AdapterView.OnItemClickListener {

	final ShortcutListActivity activity;
	List<ResolveInfo> apps;
	/**
	 * Appended to the preference keys, so slot 1 writes packageName1 and className1; it stays 0
	 * unless the caller sets it.
	 */
	public int slot;

	public ChoiceDialog(ShortcutListActivity activity, Context context) {
		super(context);
		this.activity = activity;
		setTitle("选择应用");
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(intent, 0);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < apps.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", activity.toIconBitmap(apps.get(i).loadIcon(pm)));
			map.put("ItemText", apps.get(i).loadLabel(pm).toString());
			items.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, items,
				activity.settings.getResourceId("layout", "shortcut_item"),
				new String[] { "ItemImage", "ItemText" },
				new int[] { activity.settings.getResourceId("id", "ItemImage"),
						activity.settings.getResourceId("id", "ItemText") });
		// SimpleAdapter on its own would treat the Bitmap as text for an ImageView, so IconBinder
		// sets it on ItemImage directly.
		adapter.setViewBinder(new IconBinder(activity));
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// commit runs before the list is rebuilt, so loadItems already sees the new entry when it
		// refills the cleared list.
		activity.settings.preferences.edit()
				.putString("packageName" + slot, apps.get(position).activityInfo.packageName)
				.putString("className" + slot, apps.get(position).activityInfo.name).commit();
		activity.itemList.clear();
		activity.loadItems();
		activity.adapter.notifyDataSetChanged();
		dismiss();
	}
}
