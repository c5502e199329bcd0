/*
 * Shows a three-row settings list: two shortcut slots and a reset row. onCreate reads the screen
 * size, builds an AppHelper, sets the layout and calls initView, which fills itemList through
 * loadItems and binds it to a SimpleAdapter; the choice dialog is made last. A slot row takes its
 * icon and label from the app whose package name is stored under packageName0 or packageName1, or
 * else from the default call and SMS entries. A click on a slot opens the choice dialog for that
 * slot, and a click on the reset row asks for confirmation first.
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.CancelClickListener;
import unnamed.ChoiceDialog;
import unnamed.IconBinder;
import unnamed.ResetClickListener;

public class ShortcutListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate before any view work; every resource id in this class is looked up by
     * name through it, and it also supplies the preferences and bitmap scaling.
     */
    public AppHelper settings;

	int screenWidth, screenHeight;
	public SimpleAdapter adapter;
	/**
	 * Raw list of row maps keyed by itemKeys; the adapter holds this same list, so the rows that
	 * loadItems adds are what the list shows.
	 */
	public ArrayList itemList;
	String[] itemKeys;
	Integer[] itemIcons;
	ChoiceDialog choiceDialog;
	AlertDialog confirmDialog;
	/**
	 * Comma-separated default labels for slots 0 and 1, used when no package is stored for the
	 * slot.
	 */
	String actionNames = "拨号,短信";

    public Bitmap toIconBitmap(Drawable d)
    {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)d).getBitmap();

        // The division is in float because scaleWidth returns float. On a 720-px-wide screen
        // scaleWidth(72) is 108, so a 72-px icon gets scale 1.5.
        float scale = scaleWidth(72) / bitmap.getWidth();

        if(scale != 1)
            bitmap = settings.scaleBitmap(bitmap, scale);

        return bitmap;
    }

    /**
	 *item每行对应一个快捷键设置 
	 */
	private void initView() {
		ListView listView = (ListView) this
				.findViewById(settings.getResourceId("id", "listView"));
		listView.setOnItemClickListener(this);// 设置listview的item的点击监听
		//item中包含两个ImageView和一个TextView
		itemKeys = new String[] { "ItemImage", "ItemText", "ItemImageRight" };

		itemIcons = new Integer[] { settings.getResourceId("drawable", "res_call"),
                settings.getResourceId("drawable", "res_sms")};
		itemList = new ArrayList();
        // Runs after itemKeys and itemIcons are set, because loadItems reads both.
        loadItems();
		// Same order as itemKeys: SimpleAdapter pairs each key with the view id at the same index.
		int[] itemIds = new int[] {
                settings.getResourceId("id", itemKeys[0]),
                settings.getResourceId("id", itemKeys[1]),
                settings.getResourceId("id", itemKeys[2])};
		adapter = new SimpleAdapter(this, itemList,
				settings.getResourceId("layout", "shortcut_item"), itemKeys, itemIds);
		listView.setAdapter(adapter);
        // ItemImage holds a Bitmap for an installed app and an Integer resource id otherwise, so
        // the binder receives both kinds.
        adapter.setViewBinder(new IconBinder(this));
	}
    /**
     * Appends three rows to itemList and does not clear it first.
     */
    public void loadItems()
    {
        String[] packageNames = new String[5];
        for(int i=0; i<packageNames.length; i++)
            packageNames[i] = settings.preferences.getString("packageName" + i, "");

        String[] actionNameArr = actionNames.split(",");

        for (int i = 0; i < 3; i++) {
            Map<String, Object> map = new HashMap<String, Object>();

            if(i < 2)
            {
                String packageName = packageNames[i];

                // An empty name means the slot was never set, so the default action is shown.
                if(!packageName.equals(""))
                {
                    try
                    {
                        ApplicationInfo info = getPackageManager()
                                .getApplicationInfo(packageName, 0);

                        map.put(itemKeys[0], toIconBitmap(info.loadIcon(getPackageManager())));
                        map.put(itemKeys[1], info.loadLabel(getPackageManager()).toString());
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        // When the stored package is no longer installed, the row falls back to
                        // the system default icon and a not-found label instead of failing.
                        map.put(itemKeys[0], android.R.drawable.sym_def_app_icon);
                        map.put(itemKeys[1], "此应用不存在");

                        e.printStackTrace();
                    }
                }
                else
                {
                    map.put(itemKeys[0], itemIcons[i]);
                    map.put(itemKeys[1], actionNameArr[i]);
                }

                map.put(itemKeys[2], settings.getResourceId("drawable", "right"));
            }
            else
            {
                // The reset row carries only text; both image keys are absent.
                map.put(itemKeys[1], "点击此处还原为默认设置");
            }

            itemList.add(map);
        }
    }

    float scaleWidth(float p)
    {
		// Scales a length laid out for a 480-px-wide screen: on 1080 px, scaleWidth(40) is 1080 *
		// 40 / 480 = 90.
		return (float) (screenWidth * p / 480.0);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		// The screen width must be read before initView, because scaleWidth, and so icon scaling,
		// depends on it.
		screenWidth = defaultDisplay.getWidth();
		screenHeight = defaultDisplay.getHeight();
        settings = new AppHelper(this);
		setTitle("设置快捷方式");
		setContentView(settings.getResourceId("layout", "shortcut"));// 设置视图
		initView();
        choiceDialog = new ChoiceDialog(this, this);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position < 2)
        {
            if(choiceDialog == null || !choiceDialog.isShowing())
            {
                // The slot tells the dialog which of the two shortcuts the pick replaces.
                choiceDialog.slot = position;
                choiceDialog.show();
            }
        }
		else if(position == 2)
        {
            if(confirmDialog == null || !confirmDialog.isShowing())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确认需要还原为默认设置?");
                builder.setPositiveButton("确定", new ResetClickListener(this))
                    .setNegativeButton("取消", new CancelClickListener(this));
                confirmDialog = builder.create();

                confirmDialog.show();
            }
        }
	}
}
