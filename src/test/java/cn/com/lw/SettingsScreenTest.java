/*
 * Tests for the entries of LockScreenPreferenceActivity, built on SettingsTestBase: the launcher,
 * ad calls, the lock switch, the trial and points gate, the info dialog, the colour wheel, the
 * heart-count slider and Back. AppConnect is reset to zero points before each test, and System.out
 * is captured because the ad calls are checked by the lines they print. The trial and ad timers
 * are driven by writing the probation and probationAD stamps before open.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.waps.AppConnect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColorWheelView;

public class SettingsScreenTest extends SettingsTestBase {

	Application app = RuntimeEnvironment.getApplication();
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * The real stream is kept so tearDown can put it back; otherwise later tests would print into
	 * this buffer.
	 */
	PrintStream stdout = System.out;

	@Before
	public void setUp() {
		AppConnect.getInstance(app).setPoints(0);
		// autoflush set to true makes each println reach the buffer at once.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/** Stamps the start of the trial 10 minutes or more ago. */
	static void trialOver() {
		prefs().edit().putLong("probation", 2501010000L).commit();
	}

	void waitForPoints(int points) throws InterruptedException {
		// Polls up to 200 times at 20 ms, idling each time so the handler message from the points
		// thread can update the summary; joining with an empty string turns a null summary into
		// text so the comparison cannot throw.
		for (int i = 0; i < 200 && !("当前积分:" + points).equals("" + settings.integralPreference.getSummary()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("当前积分:" + points, settings.integralPreference.getSummary());
	}

	/**
	 * Depth-first search of the view tree that checks the view itself before its children and
	 * returns the first match, or null if none matches.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void launcherOpensTheSettingsScreen() throws Exception {
		// Start.launch returns the screen it opened, and 24 preferences are expected at the top
		// level.
		PreferenceActivity screen = Start.launch();
		assertTrue(screen instanceof LockScreenPreferenceActivity);
		assertEquals("开启锁屏", screen.findPreference("lockScreen").getTitle());
		assertEquals("设置密码", screen.findPreference("password").getTitle());
		assertEquals(24, screen.getPreferenceScreen().getPreferenceCount());
	}

	@Test
	public void startSetsUpTheAdsAndThePopupAfterFiveMinutes() {
		open();
		// The banner and uninstall calls happen on every open; the popup appears only once
		// probationAD is old enough.
		assertTrue(printed.toString().contains("AppConnect showBannerAd"));
		assertTrue(printed.toString().contains("AppConnect initUninstallAd"));
		assertFalse(printed.toString().contains("AppConnect showPopAd"));
		prefs().edit().putLong("probationAD", 2501010000L).commit();
		open();
		assertTrue(printed.toString().contains("AppConnect showPopAd"));
	}

	@Test
	public void lockSwitchStartsAndStopsTheService() {
		open();
		click("lockScreen");
		assertEquals(LockScreenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Within the trial, turning the lock on shows no notice dialog.
		assertNull(ShadowDialog.getLatestDialog());
		click("lockScreen");
		assertEquals(LockScreenService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void afterTheTrialTheNoticeShowsUntilHidden() {
		trialOver();
		open();
		click("lockScreen");
		assertEquals("说明", shadowOf(dialog()).getTitle());
		// The notice's negative button stores false under showLockScreenDialog, so switching the
		// lock off and on again shows nothing new.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("showLockScreenDialog", true));
		click("lockScreen");
		click("lockScreen");
		assertFalse(dialog().isShowing());
	}

	@Test
	public void trialStampsThenRestoresDefaultsAndGatesFeatures() {
		open();
		// Opening stamps probation when it is absent, and a stamp old enough ends the trial.
		assertNotEquals(0L, prefs().getLong("probation", 0L));
		click("photo_style");
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("此功能可以将拍好的照片"));
		prefs().edit().putInt("heart_style", 2).putInt("paint_color", 0xff00ff00).commit();
		trialOver();
		open();
		// Once the trial is over, the stamp becomes 1, heart_style goes back to 8, paint_color to
		// -1, ttf to 0, and the lock switch is off.
		assertEquals(1L, prefs().getLong("probation", 0L));
		assertEquals(8, prefs().getInt("heart_style", 0));
		assertEquals(-1, prefs().getInt("paint_color", 0));
		assertEquals("0", ((ListPreference) settings.findPreference("ttf")).getValue());
		assertFalse(((CheckBoxPreference) settings.findPreference("lockScreen")).isChecked());
		click("photo_style");
		// Without points the photo entry shows the insufficient-points dialog, and its positive
		// button opens the offers.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("积分不足"));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(printed.toString().contains("AppConnect showOffers"));
	}

	@Test
	public void enoughPointsActivateAllFeatures() throws Exception {
		// 99 points exactly meets the activation price, so the positive button spends them, shows
		// the success toast and sets ym_lock; a refresh then reads 0, and the photo entry opens as
		// it did during the trial.
		AppConnect.getInstance(app).setPoints(99);
		trialOver();
		open();
		waitForPoints(99);
		click("photo_style");
		assertEquals("当前积分：99,激活需要99积分,是否激活？", shadowOf(dialog()).getMessage());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("恭喜！激活成功。您现在可以使用全部功能了，赶快试一下吧！O(∩_∩)O"));
		assertTrue(prefs().getBoolean("ym_lock", false));
		click("integral");
		waitForPoints(0);
		click("photo_style");
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("此功能可以将拍好的照片"));
	}

	@Test
	public void integralRefreshesThePoints() throws Exception {
		trialOver();
		open();
		// Points are changed after open, so only the refresh from the integral click can report 7,
		// both in the summary and in a toast.
		AppConnect.getInstance(app).setPoints(7);
		click("integral");
		waitForPoints(7);
		assertTrue(ShadowToast.showedToast("当前积分:7"));
	}

	@Test
	public void adAndAppInfoEntries() {
		trialOver();
		open();
		// The info dialog's three buttons: positive opens feedback, neutral shows more apps, and
		// negative only closes it.
		click("ad");
		assertTrue(printed.toString().contains("AppConnect showOffers"));
		click("feedBack");
		assertEquals("应用说明", shadowOf(dialog()).getTitle());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(printed.toString().contains("UMFeedbackService openUmengFeedbackSDK"));
		click("feedBack");
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(printed.toString().contains("AppConnect showMore"));
		click("feedBack");
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colourPickedOnTheWheelIsStoredAndDrawn() {
		open();
		click("paint_color");
		ColorWheelView wheel = (ColorWheelView) find(dialog().getWindow().getDecorView(), ColorWheelView.class);
		// A tap below the centre, at (160, 285), must leave the indicator with a colour other than
		// 0xFFCCCCCC.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 285, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 285, 0));
		int picked = wheel.getIndicatorColor();
		assertNotEquals(0xFFCCCCCC, picked);
		// pressing the centre draws a halo round it, which goes once the finger is lifted
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 160, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 160, 0));
		// The wheel is drawn into a 320 by 420 bitmap, and the pixel at (230, 160), 70 px right of
		// the centre tap, must be fully transparent.
		Bitmap shown = Bitmap.createBitmap(320, 420, Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(shown));
		assertEquals(0, Color.alpha(shown.getPixel(230, 160)));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The positive button stores the picked colour, and a newly built LockScreenActivity uses
		// it for its text paint.
		assertEquals(picked, prefs().getInt("paint_color", 0));
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		assertEquals(picked, lock.keyguardView.textPaint.getColor());
	}

	@Test
	public void smallHeartCountSlider() {
		open();
		click("smallheart_num");
		SeekBar bar = (SeekBar) dialog().findViewById(R.id.seekBar1);
		TextView text = (TextView) dialog().findViewById(R.id.textView1);
		// The dialog starts at 5 of 20, the label follows the bar, positive stores 7 and negative
		// discards 12.
		assertEquals("5/20", text.getText().toString());
		bar.setProgress(7);
		assertEquals("7/20", text.getText().toString());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, prefs().getInt("smallheart_num", 0));
		click("smallheart_num");
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(12);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(7, prefs().getInt("smallheart_num", 0));
	}

	@Test
	public void backEndsNotificationRestartsStartNotes() {
		open();
		// Clicking notification stops the service and then starts it again.
		click("notification");
		assertEquals(LockScreenService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LockScreenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The start entry only warns about installs on the SD card; Back then finishes the
		// settings screen.
		click("start");
		assertEquals("注:安装在SD卡上本功能可能无效，请将本应用安装到手机内存中。", ShadowToast.getTextOfLatestToast());
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
	}
}
