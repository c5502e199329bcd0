/*
 * Tests the shortcut list screen against a fake installed app. setUp gives Robolectric's package
 * manager an app labelled Dialer with a 48x48 icon and a MAIN/LAUNCHER activity. Each test then
 * opens ShortcutListActivity and reads its rows by asking the adapter for fresh views. The tests
 * cover the default call and SMS slots with a reset row below them, choosing Dialer through a
 * ChoiceDialog, a stored package that is not installed, and resetting. The pick test also builds
 * LockScreenActivity and swipes on it to check that the chosen component is the one started.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChoiceDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ShortcutListTest {

	Context app = RuntimeEnvironment.getApplication();
	ShortcutListActivity activity;
	ListView list;

	@Before
	public void setUp() {
		// The ApplicationInfo needs the package name and a nonLocalizedLabel, because the rows and
		// the chooser are expected to show the text Dialer.
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.dialer";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Dialer";
		shadowOf(app.getPackageManager()).installPackage(info);
		// Because the icon is a BitmapDrawable, the pick test can require the row image to be a
		// BitmapDrawable.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(info.packageName,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		ComponentName main = new ComponentName(info.packageName, "org.example.dialer.Main");
		// Registering the activity under a MAIN intent filter with the LAUNCHER category lets a
		// launcher query resolve to org.example.dialer.Main.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	void open() {
		activity = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.listView);
	}

	View row(int position) {
		// With a null convertView the adapter builds a new row on each call, so the row reflects
		// the adapter's data now, not what the ListView last laid out.
		return activity.adapter.getView(position, null, list);
	}

	String text(int position) {
		return ((TextView) row(position).findViewById(R.id.ItemText)).getText().toString();
	}

	void tap(int position) {
		// Passes the position as both the position and the id, then idles so that any dialog the
		// click posts is shown.
		list.performItemClick(row(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsCallSmsAndReset() {
		open();
		assertEquals("拨号", text(0));
		assertEquals("短信", text(1));
		// Position 2 is the reset row, after the two shortcut slots.
		assertEquals("点击此处还原为默认设置", text(2));
		assertTrue(((ImageView) row(0).findViewById(R.id.ItemImage)).getDrawable() != null);
	}

	@Test
	public void pickedAppFillsTheSlotAndOpensFromTheLockScreen() {
		open();
		tap(0);
		// The tap on slot 0 must have shown a ChoiceDialog; otherwise this cast throws.
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		ListView apps = (ListView) SettingsScreenTest.find(dialog.getWindow().getDecorView(), ListView.class);
		// Keeps the last item whose text contains Dialer. If no item matches, -1 is passed to
		// performItemClick.
		int dialer = -1;
		for (int i = 0; i < apps.getAdapter().getCount(); i++)
			if (apps.getAdapter().getItem(i).toString().contains("Dialer"))
				dialer = i;
		apps.performItemClick(null, dialer, dialer);
		// After the pick, row 0 must be rebuilt from the chosen app's label and icon.
		assertEquals("Dialer", text(0));
		assertTrue(((ImageView) row(0).findViewById(R.id.ItemImage)).getDrawable() instanceof BitmapDrawable);
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		// Each gesture y is shifted by statusBarHeight. The drag goes from (240, 560) down and
		// left to (60, 740) on the 480-wide screen, and it must start slot 0's app.
		float y = lock.statusBarHeight;
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 560 + y, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 640 + y, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 740 + y, 0));
		assertEquals(new ComponentName("org.example.dialer", "org.example.dialer.Main"),
				shadowOf(lock).getNextStartedActivity().getComponent());
	}

	@Test
	public void appNoLongerInstalledShowsDefaultIcon() {
		// Stores a package name for slot 1 that setUp never installs, so row 1 must show the
		// missing-app text.
		app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit()
				.putString("packageName1", "org.example.gone").commit();
		open();
		assertEquals("此应用不存在", text(1));
	}

	@Test
	public void resetRestoresTheDefaults() {
		// Seeds slot 0 with the installed dialer through the packageName0 and className0 keys, so
		// row 0 starts as Dialer instead of the default.
		app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit()
				.putString("packageName0", "org.example.dialer").putString("className0", "org.example.dialer.Main")
				.commit();
		open();
		assertEquals("Dialer", text(0));
		// Taps the reset row, confirms its dialog with the positive button, and idles, after which
		// both slots show their defaults again.
		tap(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拨号", text(0));
		assertEquals("短信", text(1));
	}
}
