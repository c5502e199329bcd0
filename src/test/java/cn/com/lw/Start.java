/*
 * launch resolves the app's own MAIN/LAUNCHER activity through the package manager, loads that
 * class by name and builds it, then casts the result to PreferenceActivity. The cast throws
 * ClassCastException if the launcher is some other kind of activity. The test asserts nothing, so
 * it fails only when launching or walking the tree throws.
 */
package cn.com.lw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a launcher would: the MAIN/LAUNCHER activity of the packaged manifest, set up
 * in Robolectric, and prints the entries that its settings screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

	/**
	 * get(0) throws IndexOutOfBoundsException when no launcher activity matches. Class.forName
	 * uses the manifest name of the first match.
	 */
	@SuppressWarnings("unchecked")
	static PreferenceActivity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return (PreferenceActivity) Robolectric.buildActivity(launcher).setup().get();
	}

	/**
	 * Recurses into each nested group with four more spaces of indent. A summary is appended in
	 * parentheses only when it is non-null, while a null title is printed as "null".
	 */
	static void print(PreferenceGroup group, String indent, StringBuilder out) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			out.append(indent).append(p.getTitle()).append(p.getSummary() == null ? "" : "  (" + p.getSummary() + ")")
					.append('\n');
			if (p instanceof PreferenceGroup)
				print((PreferenceGroup) p, indent + "    ", out);
		}
	}

	@Test
	public void start() throws Exception {
		PreferenceActivity activity = launch();
		// The activity title is the first line, and the entries follow at a two-space indent.
		StringBuilder out = new StringBuilder(activity.getTitle() + "\n");
		print(activity.getPreferenceScreen(), "  ", out);
		System.out.println(out);
	}
}
