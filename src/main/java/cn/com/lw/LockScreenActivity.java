/*
 * Runs the replacement lock screen. onCreate reads the stored password settings, shows a
 * LockScreenView and starts its particle and clock threads. onTouchEvent turns drags on that view
 * into an unlock or a shortcut choice: a drag must start inside the view's date area and end in
 * its footer area, and the lit shortcut paint picks the call log (0), messaging (1) or a plain
 * unlock (-1). A numeric password first opens a dialog. A pattern password swaps in a PatternView,
 * and the same onTouchEvent checks the drawn pattern. The lifecycle methods pause, resume and stop
 * the worker threads through their active and running flags.
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.AppHelper;
import unnamed.ClockTicker;
import unnamed.HomeKeyWatcherThread;
import unnamed.LockScreenView;
import unnamed.ParticleThread;
import unnamed.PasswordConfirmListener;
import unnamed.PatternView;
import unnamed.ResetDrawTask;
import unnamed.ShowKeyboardTask;

public class LockScreenActivity extends Activity {

	public AppHelper prefs;
	public ContentResolver resolver;
	public LockScreenView keyguardView;
	/**
	 * onDestroy recycles each bitmap in this list that is non-null and not yet recycled, then
	 * clears the list.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	ParticleThread particleThread;
	ClockTicker refreshThread;
	public PatternView mazeView;
	public InputMethodManager inputManager;
	String passwordType, password;
	/**
	 * wasRunning records in onPause whether the clock thread was active, so onResume restarts both
	 * threads only if they were running before. mazeShown is true while the PatternView is the
	 * content view. canVibrate lets the footer buzz fire once per entry into the footer area.
	 */
	boolean wasRunning, mazeShown, canVibrate = true;
	public EditText passwordInput;
	Dialog passwordDialog;
	Vibrator vibrator;
	HomeKeyWatcherThread homeKeyWatcher;
	/**
	 * Pixel height of the status bar, subtracted from each touch y so touches line up with the
	 * view's drawing. It stays 0 if the lookup fails.
	 */
	int statusBarHeight;

	/**
	 * Copies the timeOut preference, a string of milliseconds, into the system screen-off timeout.
	 * For example, "30000" writes 30000. The default "0" reads the current system timeout and
	 * writes it back unchanged.
	 */
	private void applyScreenTimeout() {
		try {
			String value = prefs.preferences.getString(
					getString(prefs.getResourceId("string", "timeOut")), "0");
			int time = Integer.valueOf(value);
			if (time == 0) {
				try {
					time = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			}
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, time);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a highlighted shortcut paint to the idle alpha of 160. Only one paint changes per
	 * call, and the sms paint is checked before the call paint.
	 */
	private void dimButtons() {
		if (keyguardView.smsPaint.getAlpha() != 160) {
			keyguardView.smsPaint.setAlpha(160);
		} else if (keyguardView.callPaint.getAlpha() != 160) {
			keyguardView.callPaint.setAlpha(160);
		}
	}

	/**
	 * Starts the app stored for this slot under packageName<index> and className<index>. When no
	 * package is stored, slot 0 opens the call log and slot 1 the messaging app. The lock screen
	 * then closes. Any failure, including no matching app, shows an "open failed" toast and still
	 * finishes.
	 */
	public void launchShortcut(int index) {
		try {
			Intent intent = null;
			String packageName = prefs.preferences.getString(
					"packageName" + index, "");
			String className = prefs.preferences.getString("className" + index,
					"");
			if (!packageName.equals("")) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(packageName, className));
			} else {
				switch (index) {
				case 0:
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(CallLog.Calls.CONTENT_URI);
					break;
				case 1:
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					break;
				}
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			prefs.showToast("打开失败,没有找到相关应用。").show();
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Routes a finished swipe: -1 is a plain unlock, and 0 and 1 are the shortcuts. A numeric
	 * password (type "1" without the "maze" prefix) opens the dialog, which receives the index. A
	 * pattern password shows the PatternView and keeps the index in pendingIndex until the pattern
	 * matches. Both locked branches reset the drag offsets and dim a lit shortcut, so the swipe
	 * view is at rest when shown again. With no password, the activity finishes or launches
	 * directly.
	 */
	private void selectShortcut(int index) {
		if (passwordType.equals("1") && !password.equals("")
				&& !password.startsWith("maze")) {
			showPasswordDialog(index);
			focusPasswordInput();
			redraw();
			keyguardView.touchY = keyguardView.touchStartY = 0;
			dimButtons();
		} else {
			if (mazeView != null) {
				mazeShown = true;
				mazeView.pendingIndex = index;
				setContentView(mazeView);
				redraw();
				keyguardView.touchY = keyguardView.touchStartY = 0;
				dimButtons();
			} else if (index == -1) {
				finish();
			} else {
				launchShortcut(index);
			}
		}
	}

	/**
	 * Builds a dialog only when none is showing, so repeated swipes do not stack dialogs. The
	 * field takes at most 8 characters, digits and a decimal point with no sign as
	 * DigitsKeyListener(false, true) allows, and shows them masked.
	 */
	private void showPasswordDialog(int index) {
		if (passwordDialog == null || !passwordDialog.isShowing()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 20, 0);

			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);

			passwordInput = new EditText(this);
			passwordInput.setGravity(Gravity.FILL_HORIZONTAL);
			passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
			passwordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			passwordInput.setKeyListener(new DigitsKeyListener(false, true));
			layout.addView(passwordInput, params);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入密码");
			builder.setView(layout);
			builder.setPositiveButton("确定", new PasswordConfirmListener(this,
					index));
			passwordDialog = builder.create();
			passwordDialog.show();
			// Gives the dialog the keyguard dialog window type, in line with the keyguard window
			// type set in onAttachedToWindow.
			passwordDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
	}

	/**
	 * Focuses the field, then runs ShowKeyboardTask once after 300 ms on a Timer thread.
	 */
	private void focusPasswordInput() {
		passwordInput.requestFocus();
		new Timer().schedule(new ShowKeyboardTask(this), 300);
	}

	private void redraw() {
		keyguardView.invalidate();
	}
	
	/**
	 * Reads the id of the platform's internal status_bar_height dimension by reflection and
	 * resolves it to pixels. Any failure leaves statusBarHeight at 0.
	 */
	private void readStatusBarHeight() {
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Invokes, with no arguments, every public method named collapse on the status bar service
	 * object. Errors from a call are printed and the loop goes on.
	 */
	public void collapseStatusBar() {
		 Object statusBarService = getSystemService("statusbar");
		 Method[] methods = statusBarService.getClass().getMethods();
		 for(int i = 0; i < methods.length; i++) {
			 if(methods[i].getName().compareTo("collapse") == 0) {
				 try {
					 methods[i].invoke(statusBarService);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }
	}

	/**
	 * Unless doubleKeyguard is on, turns this window into a keyguard window. With doubleKeyguard,
	 * onCreate adds FLAG_DISMISS_KEYGUARD instead, so only one of the two setups ever applies.
	 */
	@Override
	public void onAttachedToWindow() {
		if (!prefs.preferences.getBoolean("doubleKeyguard", false)) {
			try {
				getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onAttachedToWindow();
	}

	/**
	 * prefs must come first because the timeout, doubleKeyguard and password reads all go through
	 * it. keyguardView must exist before the two threads, which receive it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = new AppHelper(this);
		readStatusBarHeight();
		if (prefs.preferences.getBoolean("doubleKeyguard", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		resolver = getContentResolver();
		applyScreenTimeout();
		keyguardView = new LockScreenView(this, this);
		setContentView(keyguardView);

		particleThread = new ParticleThread(keyguardView);
		particleThread.start();
		refreshThread = new ClockTicker(keyguardView);
		refreshThread.start();

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		passwordType = prefs.preferences.getString(getString(prefs
				.getResourceId("string", "passwordType")), "0");
		password = prefs.preferences.getString(getString(prefs.getResourceId(
				"string", "password")), "");
		// A mode-0 PatternView exists only for pattern passwords (type "2" stored with the "maze"
		// prefix). selectShortcut tests mazeView != null, and onTouchEvent tests mazeShown, to
		// choose the pattern path.
		if (passwordType.equals("2") && !password.equals("")
				&& password.startsWith("maze")) {
			mazeView = new PatternView(this, 0);
		}
		// The home key watcher runs on API 15 and later, or whenever doubleKeyguard is on. onPause
		// and onResume toggle its watching flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
				|| prefs.preferences.getBoolean("doubleKeyguard", false)) {
			homeKeyWatcher = new HomeKeyWatcherThread(this);
			homeKeyWatcher.start();
		}
		System.out.println("LockScreenActivity onCreate");
	}

	@Override
	protected void onDestroy() {
		System.out.println("LockScreenActivity onDestroy");
		if (vibrator != null) {
			vibrator.cancel();
		}
		unregisterReceiver(keyguardView.batteryReceiver);
		// onPause clears only active, so also clearing running is what sets shutdown apart from a
		// pause for each thread.
		refreshThread.active = false;
		refreshThread.running = false;
		particleThread.active = false;
		particleThread.running = false;
		if (homeKeyWatcher != null) {
			homeKeyWatcher.watching = false;
			homeKeyWatcher.running = false;
		}
		// Recycles the bitmaps and drops the view references before the explicit System.gc()
		// request. Exceptions here are printed so that super.onDestroy() still runs.
		try {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
			bitmaps.clear();
			keyguardView.recycledBitmaps.clear();
			keyguardView = null;
			mazeView = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the pattern screen is up and fewer than 3 attempts have failed, Back returns to
		// the swipe view. Home, Back, Call, Star and Sym are then always consumed, and other keys
		// get the default handling.
		if (mazeShown && keyCode == KeyEvent.KEYCODE_BACK
				&& mazeView.failedAttempts < 3) {
			mazeShown = false;
			setContentView(keyguardView);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_CALL:
			return true;
		case KeyEvent.KEYCODE_STAR:
			return true;
		case KeyEvent.KEYCODE_SYM:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The clock thread's active flag stands for both threads. wasRunning keeps it so onResume
		// switches both back on only if they had been running.
		if (refreshThread.active) {
			wasRunning = true;
			refreshThread.active = false;
			particleThread.active = false;
		} else {
			wasRunning = false;
		}
		if (homeKeyWatcher != null) {
			homeKeyWatcher.watching = false;
		}
		super.onPause();
		System.out.println("LockScreenActivity onPause");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		System.out.println("LockScreenActivity onRestart");
	}

	@Override
	public void onResume() {
		if (wasRunning) {
			refreshThread.active = true;
			particleThread.active = true;
		}
		if (homeKeyWatcher != null) {
			homeKeyWatcher.watching = true;
		}
		super.onResume();
		keyguardView.invalidate();
		System.out.println("LockScreenActivity onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("LockScreenActivity onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("LockScreenActivity onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// Shifts touch y into view coordinates. For example, a raw y of 300 with a 38-pixel status
		// bar gives 262.
		float y = event.getY() - statusBarHeight;
		if (!mazeShown) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The swing values widen while a finger is down and narrow again on release. A
				// drag counts only if it starts inside dateRect.
				keyguardView.swingRange = 28;
				keyguardView.swingMargin = 8;
				if (keyguardView.dateRect.contains((int) x, (int) y)) {
					keyguardView.showMaskDown = true;
					keyguardView.touchStartY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				keyguardView.swingRange = 10;
				keyguardView.swingMargin = 1;
				if (keyguardView.showMaskDown) {
					keyguardView.showMaskDown = false;

					// Releasing in the footer unlocks. The lit shortcut (alpha 255) picks sms (1)
					// or call (0), and with no lit shortcut it is a plain unlock (-1). Releasing
					// elsewhere snaps the drag back and dims.
					if (keyguardView.footerRect.contains((int) x, (int) y)) {
						if (keyguardView.showShortcuts) {
							if (keyguardView.smsPaint.getAlpha() == 255) {
								selectShortcut(1);
							} else if (keyguardView.callPaint.getAlpha() == 255) {
								selectShortcut(0);
							} else {
								selectShortcut(-1);
							}
						} else {
							selectShortcut(-1);
						}
					} else {
						keyguardView.touchY = keyguardView.touchStartY = 0;
						dimButtons();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (keyguardView.showMaskDown) {
					// touchY never goes above the start point, so the drag can only pull downward.
					if (y > keyguardView.touchStartY) {
						keyguardView.touchY = y;
					} else {
						keyguardView.touchY = keyguardView.touchStartY;
					}
					if (keyguardView.showShortcuts) {
						// Hovering over rightRect lights the sms paint and leftRect lights the
						// call paint; anywhere else dims.
						if (keyguardView.rightRect.contains((int) x, (int) y)) {
							if (keyguardView.smsPaint.getAlpha() != 255) {
								keyguardView.smsPaint.setAlpha(255);
							}
						} else if (keyguardView.leftRect.contains((int) x,
								(int) y)) {
							if (keyguardView.callPaint.getAlpha() != 255) {
								keyguardView.callPaint.setAlpha(255);
							}
						} else {
							dimButtons();
						}
					}

					// Vibration defaults to on. A single 40 ms buzz (repeat -1 plays the pattern
					// once) fires when the finger enters the footer, and canVibrate re-arms only
					// after the finger leaves it.
					if (prefs.preferences
							.getBoolean(
									getString(prefs.getResourceId("string",
											"vibratorFlag")), true)) {
						if (keyguardView.footerRect.contains((int) x, (int) y)) {
							if (canVibrate) {
								canVibrate = false;
								if (vibrator == null) {
									vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								}
								long[] pattern = { 0, 40 }; // OFF/ON/OFF/ON...
								vibrator.vibrate(pattern, -1);
							}
						} else {
							canVibrate = true;
						}
					}
					keyguardView.invalidate();
				}
				break;
			}
		} else {
			// Pattern input is accepted only below 3 failed attempts. At exactly 3, each touch
			// down repeats the 20-second wait toast until ResetDrawTask runs.
			if (mazeView.failedAttempts < 3) {
				mazeView.fingerX = x;
				mazeView.fingerY = y;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new touch clears the previous pattern and error mark, then adds the cell
					// under the finger, if any, by its index in cells.
					mazeView.selected.clear();
					mazeView.touching = true;
					mazeView.error = false;
					for (int i = 0; i < mazeView.cells.size(); i++) {
						if (mazeView.cells.get(i).contains((int) x, (int) y)) {
							mazeView.selected.add(i);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mazeView.selected.size() > 0) {
						mazeView.touching = false;
						// The drawn pattern becomes "maze" followed by the cell indices in order.
						// For example, cells 0, 1, 2, 5 give "maze0125", which is compared with
						// savedPassword.
						String password = "maze";
						for (int i = 0; i < mazeView.selected.size(); i++) {
							password += mazeView.selected.get(i);
						}
						if (mazeView.savedPassword.equals(password)) {
							if (mazeView.pendingIndex == -1) {
								finish();
							} else {
								launchShortcut(mazeView.pendingIndex);
							}
						} else {
							// A wrong pattern of 4 or more cells counts as a failure, and the
							// third failure schedules ResetDrawTask after 20 seconds. A shorter
							// pattern only shows the minimum-length message and is not counted.
							if (mazeView.selected.size() >= 4) {
								mazeView.failedAttempts++;
								mazeView.error = true;
								if (mazeView.failedAttempts < 3) {
									prefs.showToast("密码错误").show();
								} else {
									prefs.showToast(
											"连续错误3次，请等待20秒(图案颜色还原)后重新输入")
											.show();
									new Timer().schedule(new ResetDrawTask(this), 20000);
								}
							} else {
								mazeView.error = true;
								prefs.showToast("最少连接4个点").show();
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Adds each cell at most once, in the order the finger enters it.
					for (int i = 0; i < mazeView.cells.size(); i++) {
						if (mazeView.cells.get(i).contains((int) x, (int) y)) {
							boolean newCell = true;
							for (int j = 0; j < mazeView.selected.size(); j++) {
								if (i == mazeView.selected.get(j)) {
									newCell = false;
								}
							}
							if (newCell) {
								mazeView.selected.add(i);
							}
						}
					}
					break;
				}
				mazeView.postInvalidate();
			} else {
				if (mazeView.failedAttempts == 3) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						prefs.showToast("连续错误3次，请等待20秒(图案颜色还原)后重新输入")
								.show();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// With the state preference on (the default), losing window focus collapses the status
		// bar.
		boolean collapse = prefs.preferences.getBoolean(getString(prefs.getResourceId("string", "state")), true);
		if(collapse) {
			if(!hasFocus) {
				 collapseStatusBar();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
