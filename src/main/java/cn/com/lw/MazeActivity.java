/*
 * Sets or changes the pattern password through a mode-1 PatternView whose state onTouchEvent
 * edits. If a pattern is already saved (prefix "maze") or the password type ends in "1", the first
 * drawing must match the saved one. A match either jumps away after 500 ms or enables the button,
 * which clears the old pattern. A new pattern is then drawn twice. Pressing the button after the
 * first drawing keeps it in firstPattern. After a matching second drawing, the button stores
 * "maze" plus the cell indices under the password preference and finishes.
 */
package cn.com.lw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.JumpTask;
import unnamed.PatternView;

public class MazeActivity extends Activity {

	PatternView mazeView;
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mazeView = new PatternView(this, 1);
		setContentView(mazeView);
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps != null && !bitmaps.get(i).isRecycled()) {
				bitmaps.get(i).recycle();
			}
		}
		bitmaps.clear();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// Offsets y by the view's status bar height so it matches the drawn cells.
		float y = event.getY() - mazeView.statusBarHeight;
		// The finger trail follows the touch only while the button is disabled and the two entries
		// do not yet match.
		if (mazeView.primaryButton == mazeView.unavailableButton
				&& !mazeView.hintText.equals("密码一致")) {
			mazeView.fingerX = x;
			mazeView.fingerY = y;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new drawing starts only at or below bottomY, and never after the two entries have
			// matched. Starting one always disables the button.
			if (y >= mazeView.bottomY
					&& !mazeView.hintText.equals("密码一致")) {
				mazeView.selected.clear();
				mazeView.touching = true;
				mazeView.hintText = "绘制完成松开手指即可";
				mazeView.error = false;
				if (mazeView.primaryButton != mazeView.unavailableButton) {
					mazeView.primaryButton = mazeView.unavailableButton;
				}
				for (int i = 0; i < mazeView.cells.size(); i++) {
					if (mazeView.cells.get(i).contains((int) x, (int) y)) {
						mazeView.selected.add(i);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mazeView.touching = false;
			// Fewer than 4 cells is rejected at every stage.
			if (mazeView.selected.size() < 4) {
				mazeView.hintText = "最少连接4个点";
				mazeView.error = true;
			} else {
				if (mazeView.savedPassword.startsWith("maze")
						|| mazeView.passwordType.endsWith("1")) {
					String password = "maze";
					for (int i = 0; i < mazeView.selected.size(); i++) {
						password += mazeView.selected.get(i);
					}
					if (mazeView.savedPassword.equals(password)) {
						if (mazeView.passwordType.endsWith("1")) {
							mazeView.hintText = "旧密码输入正确，即将跳转";
							new Timer().schedule(new JumpTask(this), 500);
						} else {
							mazeView.hintText = "旧密码输入正确";
							mazeView.primaryButton = mazeView.availableButton;
						}
					} else {
						mazeView.hintText = "旧密码输入错误";
						mazeView.error = true;
					}
				} else {
					// firstPattern holds the List.toString form, such as "[0, 1, 2, 5]", so the
					// second drawing must repeat the same cells in the same order.
					if (mazeView.firstPattern == null) {
						mazeView.hintText = "图案已保存";
						mazeView.primaryButton = mazeView.availableButton;
					} else {
						if (mazeView.firstPattern
								.equals(mazeView.selected.toString())) {
							mazeView.hintText = "密码一致";
							mazeView.primaryButton = mazeView.availableButton;
						} else {
							mazeView.hintText = "两次密码不一致，请重新输入";
							mazeView.error = true;
							mazeView.primaryButton = mazeView.unavailableButton;
						}
					}
				}
			}
			// A release inside buttonRect while the button is enabled advances the flow. After a
			// verified old pattern it clears savedPassword to start a new one. After the first new
			// drawing it moves the pattern into firstPattern. After the matching second drawing it
			// stores the pattern.
			if (mazeView.primaryButton == mazeView.availableButton) {
				if (mazeView.buttonRect.contains((int) x, (int) y)) {
					if (mazeView.savedPassword.startsWith("maze")) {
						mazeView.savedPassword = "";
						mazeView.hintText = "请输入新的解锁密码图案";
						mazeView.primaryButton = mazeView.unavailableButton;
						mazeView.selected.clear();
					} else {
						if (mazeView.firstPattern == null) {
							mazeView.hintText = "请再次输入新的解锁密码图案";
							mazeView.secondaryButton = mazeView.finalButton;
							mazeView.firstPattern = mazeView.selected
									.toString();
							mazeView.primaryButton = mazeView.unavailableButton;
							mazeView.selected.clear();
						} else {
							String password = "maze";
							for (int i = 0; i < mazeView.selected.size(); i++) {
								password += mazeView.selected.get(i);
							}
							// commit() writes synchronously before finish(). For example, cells 0,
							// 1, 2, 5 are stored as "maze0125", the same form LockScreenActivity
							// builds for its comparison.
							mazeView.appHelper.preferences
									.edit()
									.putString(
											getString(mazeView.appHelper
													.getResourceId("string",
															"password")),
											password).commit();
							finish();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds cells only during a touch that began at or below bottomY, each cell once, in
			// the order entered.
			if (!mazeView.hintText.equals("密码一致") && mazeView.touching) {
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
			}
			break;
		}
		mazeView.postInvalidate();
		return super.onTouchEvent(event);
	}
}
