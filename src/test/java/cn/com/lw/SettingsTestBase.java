/*
 * Drives the lock screen settings screen through Robolectric for subclasses: open builds
 * LockScreenPreferenceActivity, click performs a preference by key, and the dialog helpers act on
 * whichever AlertDialog was shown last. Each click or button press is followed by idling the main
 * looper, so work posted by the handler has run before the next assertion. prefs opens the same
 * lockscreen_settings store that the tests read and seed.
 */
package cn.com.lw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Opens the settings screen and works its entries and dialogs as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public abstract class SettingsTestBase {

	/**
	 * Set by open; click reads it, so open must run first or click throws a NullPointerException.
	 */
	LockScreenPreferenceActivity settings;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE);
	}

	static void idle() {
		// Runs every task queued on the paused main looper, such as a dialog shown through a post,
		// so that dialog() sees it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	LockScreenPreferenceActivity open() {
		settings = Robolectric.buildActivity(LockScreenPreferenceActivity.class).setup().get();
		return settings;
	}

	void click(String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		idle();
	}

	static AlertDialog dialog() {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	static List<EditText> fields() {
		List<EditText> fields = new ArrayList<EditText>();
		// Walks the dialog's whole view tree depth-first, so the list order is the layout order
		// from top to bottom.
		collect(dialog().getWindow().getDecorView(), fields);
		return fields;
	}

	/** Types the texts into the dialog's fields, top to bottom, and presses OK. */
	static void type(String... texts) {
		List<EditText> fields = fields();
		// More texts than fields throws IndexOutOfBoundsException; with fewer texts, the remaining
		// fields keep their text.
		for (int i = 0; i < texts.length; i++)
			fields.get(i).setText(texts[i]);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	static void collect(View view, List<EditText> fields) {
		// An EditText is added without searching inside it. Only ViewGroups are descended into.
		if (view instanceof EditText)
			fields.add((EditText) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), fields);
	}
}
