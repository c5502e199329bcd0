/*
 * Robolectric tests that drive LockScreenActivity, LockScreenService and StartReceiver the way a
 * user and the system would: sticky battery broadcasts, touch drags across the keyguard view,
 * typed passwords, drawn patterns, Back and Home, screen-off and phone-state broadcasts, and boot.
 * The helpers share one controller and one activity per test. Each touch or broadcast is followed
 * by idling the main looper, so queued work runs before the asserts. Preferences in
 * lockscreen_settings choose the password type and value before open builds the activity.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ResetDrawTask;

/**
 * The fixed 480 by 800 screen keeps the touch coordinates used below landing in the same regions
 * on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LockScreenTest {

	Application app;
	ActivityController<LockScreenActivity> controller;
	LockScreenActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Level 45 of scale 50 is 90 percent, which the first test expects in its charging text;
		// every test starts from this sticky broadcast.
		battery(45, 50, 2);
	}

	@After
	public void tearDown() {
		// Skipped when no activity was built, or when a test already destroyed it itself, so the
		// lifecycle is not driven twice.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	void battery(int level, int scale, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", scale).putExtra("status", status));
		// Idling runs the receivers registered on the main looper, so the new battery values reach
		// the view before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * commit writes synchronously, so an activity built afterwards reads these values when it is
	 * created.
	 */
	void prefs(String type, String password) {
		app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit()
				.putString("passwordType", type).putString("password", password).commit();
	}

	LockScreenActivity open() {
		// setup runs create, start, resume and visible, so the views and threads exist by the time
		// this returns.
		controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	void touch(int action, float x, float y) {
		// Adds activity.statusBarHeight to y, so a caller's y of 740 is dispatched at 740 plus
		// that height.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y + activity.statusBarHeight, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Down in the date band, across (x, 620), release at (x, releaseY). */
	void drag(float x, float releaseY) {
		// The down point is fixed at (240, 560) and only the later moves use x, so x picks where
		// the drag ends: 240, 400 and 60 are used for plain unlock, messaging and the call log.
		touch(MotionEvent.ACTION_DOWN, 240, 560);
		touch(MotionEvent.ACTION_MOVE, x, 640);
		touch(MotionEvent.ACTION_MOVE, x, releaseY);
		touch(MotionEvent.ACTION_UP, x, releaseY);
	}

	/**
	 * The first cell gets a down, the rest get moves and the last is repeated as the up, so 0, 1,
	 * 2, 5 is dispatched as one stroke.
	 */
	void drawPattern(int... cells) {
		for (int i = 0; i < cells.length; i++) {
			Rect r = activity.mazeView.cells.get(cells[i]);
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, r.exactCenterX(), r.exactCenterY());
		}
		Rect last = activity.mazeView.cells.get(cells[cells.length - 1]);
		touch(MotionEvent.ACTION_UP, last.exactCenterX(), last.exactCenterY());
	}

	String batteryText() throws Exception {
		// Reflection with setAccessible reads the field whatever its access level.
		Field f = activity.keyguardView.getClass().getDeclaredField("batteryText");
		f.setAccessible(true);
		return (String) f.get(activity.keyguardView);
	}

	/**
	 * Sets the text directly, then clicks the positive button of the most recent dialog, which is
	 * expected to be the password prompt.
	 */
	void clickPassword(String text) {
		activity.passwordInput.setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensAndDrawsTimeDateAndBattery() throws Exception {
		open();
		// Status 2 with 45 of 50 gives the charging text at 90; status 2 at full level gives the
		// full text, and status 3 the remaining-charge text.
		assertEquals("正在充电 (90%)", batteryText());
		battery(100, 100, 2);
		assertEquals("已充满 (100%)", batteryText());
		battery(30, 100, 3);
		assertEquals("剩余电量 (30%)", batteryText());
		Thread.sleep(300); // the particle thread fills its particles before the first frame
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing into an off-screen bitmap only checks that a whole frame renders without
		// throwing; no pixel is asserted.
		activity.keyguardView.draw(new Canvas(frame));
	}

	@Test
	public void dragIntoFooterUnlocksElsewhereStaysLocked() {
		open();
		// Releasing at y 500 stays above the footer, so the activity keeps running and touchY is
		// put back to 0.
		drag(240, 500);
		assertFalse(activity.isFinishing());
		assertEquals(0f, activity.keyguardView.touchY, 0f);
		// Ending the same drag at y 740, in the footer, finishes the activity.
		drag(240, 740);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortcutsOpenMessagingAndCallLog() {
		open();
		// x 400 ends over the messaging shortcut, which starts a VIEW intent with the mms-sms
		// type; x 60 ends over the call-log shortcut.
		drag(400, 740);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The first activity is destroyed and a fresh one is opened, so the second drag starts
		// from a new keyguard and tearDown handles only the latest.
		controller.destroy();
		open();
		drag(60, 740);
		assertEquals(CallLog.Calls.CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void numericPasswordUnlocksOnlyWhenRight() {
		// Type 1 with password 1234 makes the unlock drag show a numeric prompt instead of
		// finishing.
		prefs("1", "1234");
		open();
		drag(240, 740);
		assertFalse(activity.isFinishing());
		// A wrong entry shows a toast and leaves the activity running, so the prompt can be
		// reached again.
		clickPassword("9999");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The shortcut chosen before the prompt is still honoured: once 1234 is entered, the
		// messaging intent is started and the activity finishes.
		drag(400, 740);
		clickPassword("1234");
		assertEquals("vnd.android-dir/mms-sms", shadowOf(activity).getNextStartedActivity().getType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void patternUnlocksCountsFailuresAndWaits() {
		// Type 2 with maze0125 stores the pattern as the cells after the maze prefix, which the
		// final stroke 0, 1, 2, 5 reproduces.
		prefs("2", "maze0125");
		open();
		drag(240, 740);
		assertTrue(activity.mazeShown);
		// A two-cell stroke is rejected as too short and, as the next assert shows, is not counted
		// as a failure.
		drawPattern(0, 1);
		assertEquals("最少连接4个点", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.mazeView.failedAttempts);
		drawPattern(0, 3, 6, 7);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// Back from the maze puts the keyguard view back as the content's first child.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.mazeShown);
		assertSame(activity.keyguardView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		drag(240, 740);
		// With the earlier wrong stroke these two make three failures, which brings up the wait
		// toast; the count survived leaving the maze with Back.
		drawPattern(0, 3, 6, 7);
		drawPattern(0, 3, 6, 7);
		assertEquals(3, activity.mazeView.failedAttempts);
		assertEquals("连续错误3次，请等待20秒(图案颜色还原)后重新输入", ShadowToast.getTextOfLatestToast());
		// While the wait lasts, Back no longer leaves the maze.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.mazeShown);
		// Even the right pattern is ignored during the wait.
		drawPattern(0, 1, 2, 5);
		assertFalse(activity.isFinishing());
		// Runs ResetDrawTask at once instead of waiting out the delay; it clears the selected
		// cells, and the right pattern then unlocks.
		new ResetDrawTask(activity).run();
		assertEquals(0, activity.mazeView.selected.size());
		drawPattern(0, 1, 2, 5);
		assertTrue(activity.isFinishing());
	}

	/** The log tool's processes that this test JVM started and that still run. */
	static Set<Long> logReaders() {
		// Matches descendants whose command path ends in /tail; a process whose command is unknown
		// maps to the empty string and is left out.
		return ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").endsWith("/tail"))
				.map(ProcessHandle::pid).collect(Collectors.toSet());
	}

	@Test
	public void homeKeyBringsTheLockScreenBack() throws Exception {
		Set<Long> before = logReaders();
		open();
		Set<Long> watching = logReaders();
		// Polls up to 100 times at 20 ms, about two seconds, for a tail process that was not in
		// the earlier snapshot.
		for (int i = 0; i < 100 && watching.isEmpty(); i++) {
			Thread.sleep(20);
			watching = logReaders();
			watching.removeAll(before);
		}
		assertFalse(watching.isEmpty());
		// The file named by LOGCAT_FILE is expected to feed the log reader, and each pass appends
		// a line shaped like a HOME start logged by ActivityManager.
		String log = System.getenv("LOGCAT_FILE");
		// Up to 100 appends 100 ms apart, idling after each and stopping once the home-key toast
		// appears.
		for (int i = 0; i < 100 && !"请选择正常解锁方式,不要按home键解锁".equals(ShadowToast.getTextOfLatestToast()); i++) {
			try (FileWriter out = new FileWriter(log, true)) {
				out.write("I/ActivityManager(  100): START {act=android.intent.action.MAIN cat=[android.intent.category.HOME]}\n");
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("请选择正常解锁方式,不要按home键解锁", ShadowToast.getTextOfLatestToast());
		// The activity restarts with its own intent object, which brings the lock screen back.
		assertSame(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
		// the watch that saw Home ends its log reader
		for (int i = 0; i < 100 && watching.stream().anyMatch(pid -> ProcessHandle.of(pid).isPresent()); i++)
			Thread.sleep(20);
		// Every tail process seen earlier must have ended.
		assertFalse(watching.stream().anyMatch(pid -> ProcessHandle.of(pid).isPresent()));
	}

	@Test
	public void threadsEndAfterDestroy() throws Exception {
		open();
		controller.pause().stop().destroy();
		// join with a 5 s cap keeps a thread that never ends from hanging the test; isAlive then
		// reports it.
		activity.particleThread.join(5000);
		activity.refreshThread.join(5000);
		assertFalse(activity.particleThread.isAlive());
		assertFalse(activity.refreshThread.isAlive());
	}

	@Test
	public void serviceLocksOnScreenOffExceptDuringCalls() {
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create()
				.startCommand(0, 1);
		KeyguardManager.KeyguardLock first = service.get().keyguardLock;
		service.startCommand(0, 2); // a second start keeps the one lock and the one receiver
		assertSame(first, service.get().keyguardLock);
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(first);
		// After start the system keyguard is disabled and a foreground notification is posted.
		assertFalse(lock.isEnabled());
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen off while no call is active starts LockScreenActivity once; the null check shows
		// that no second start was queued.
		assertEquals(LockScreenActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing state announced through ACTION_PHONE_STATE_CHANGED makes screen off start
		// nothing; going back to idle brings the launch back.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// Destroy re-enables the keyguard, and a later screen off no longer starts anything.
		service.destroy();
		assertTrue(lock.isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootStartsTheServiceWhenStartAndLockAreOn() {
		// With both start and lockScreen true, the receiver is called directly with BOOT_COMPLETED
		// and must start LockScreenService.
		app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit().putBoolean("start", true)
				.putBoolean("lockScreen", true).commit();
		new StartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LockScreenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
