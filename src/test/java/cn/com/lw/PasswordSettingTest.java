/*
 * Tests for changing the lock password from the settings screen, built on the open, click, type,
 * press, dialog and fields helpers of SettingsTestBase. Each test first stores passwordType and
 * password. It then follows either the numeric dialogs or MazeActivity, which nextMaze builds from
 * the intent the settings screen started. Patterns are drawn on the maze's cell rectangles and
 * confirmed with its button, and a stored pattern takes the form maze followed by the cell digits.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.Preference;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordSettingTest extends SettingsTestBase {

	MazeActivity maze;

	void store(String type, String password) {
		prefs().edit().putString("passwordType", type).putString("password", password).commit();
	}

	MazeActivity nextMaze() {
		// Pops the next started intent, checks that it targets MazeActivity and builds that
		// activity from it, so the maze sees the same intent.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(MazeActivity.class.getName(), intent.getComponent().getClassName());
		maze = Robolectric.buildActivity(MazeActivity.class, intent).setup().get();
		return maze;
	}

	void touch(int action, float x, float y) {
		// Unlike the lock-screen helper, this calls onTouchEvent directly and does not idle the
		// looper; y is shifted by the maze view's statusBarHeight.
		maze.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y + maze.mazeView.statusBarHeight, 0));
	}

	void draw(int... cells) {
		for (int i = 0; i < cells.length; i++) {
			Rect r = maze.mazeView.cells.get(cells[i]);
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
		}
		Rect last = maze.mazeView.cells.get(cells[cells.length - 1]);
		touch(MotionEvent.ACTION_UP, last.centerX(), last.centerY());
	}

	void pressButton() {
		// A down and an up at the centre of buttonRect press the maze's button.
		Rect b = maze.mazeView.buttonRect;
		touch(MotionEvent.ACTION_DOWN, b.centerX(), b.centerY());
		touch(MotionEvent.ACTION_UP, b.centerX(), b.centerY());
	}

	@Test
	public void newNumericPasswordMustBeTypedTwiceAlike() {
		store("1", "");
		open();
		click("password");
		// With no stored password the dialog has two fields, new and repeat; a stored numeric one
		// adds a third for the old password.
		assertEquals(2, fields().size());
		type("1234", "1243");
		assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A mismatch shows a toast and keeps the dialog open; matching entries save the password
		// and close it.
		assertTrue(dialog().isShowing());
		type("1234", "1234");
		assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog().isShowing());
		assertEquals("1234", prefs().getString("password", ""));
	}

	@Test
	public void mismatchHeldOpenThenCancelCloses() {
		store("1", "");
		open();
		click("password");
		type("1", "2");
		// Cancel still closes the dialog after a mismatch has held it open.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void changingNumericPasswordAsksTheOldOne() {
		store("1", "1234");
		open();
		click("password");
		assertEquals(3, fields().size());
		// A wrong old password leaves 1234 stored, so the dialog is opened again for the second
		// try.
		type("0000", "5678", "5678");
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs().getString("password", ""));
		click("password");
		type("1234", "5678", "5678");
		assertEquals("5678", prefs().getString("password", ""));
	}

	@Test
	public void newPatternIsDrawnTwiceAndStored() {
		store("2", "");
		open();
		click("password");
		nextMaze();
		// The two-cell stroke only sets the hint; 0, 1, 2, 5 is drawn and confirmed, a different
		// stroke is refused, and the same stroke again is stored as maze0125 by the final press.
		draw(0, 1);
		assertEquals("最少连接4个点", maze.mazeView.hintText);
		draw(0, 1, 2, 5);
		pressButton();
		assertEquals("请再次输入新的解锁密码图案", maze.mazeView.hintText);
		draw(0, 1, 2, 4);
		assertEquals("两次密码不一致，请重新输入", maze.mazeView.hintText);
		draw(0, 1, 2, 5);
		assertEquals("密码一致", maze.mazeView.hintText);
		pressButton();
		assertEquals("maze0125", prefs().getString("password", ""));
		assertTrue(maze.isFinishing());
	}

	@Test
	public void storedPatternIsCheckedBeforeANewOne() {
		store("2", "maze0125");
		open();
		click("password");
		nextMaze();
		// With a stored pattern the maze first asks for the old one; only the right stroke, then a
		// press, leads to the new-pattern hint.
		assertEquals("请输入旧的解锁密码图案", maze.mazeView.hintText);
		draw(0, 3, 6, 7);
		assertEquals("旧密码输入错误", maze.mazeView.hintText);
		draw(0, 1, 2, 5);
		assertEquals("旧密码输入正确", maze.mazeView.hintText);
		pressButton();
		assertEquals("请输入新的解锁密码图案", maze.mazeView.hintText);
	}

	@Test
	public void patternOverNumericPasswordAsksTheOldOne() {
		store("2", "1234");
		open();
		click("password");
		// For type 2 over a numeric password a single field asks for the old one; the right entry
		// opens the maze straight at the new-pattern step.
		type("9999");
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
		click("password");
		type("1234");
		assertEquals("请输入新的解锁密码图案", nextMaze().mazeView.hintText);
	}

	@Test
	public void numericOverPatternChecksThePatternThenAsks() throws Exception {
		store("1", "maze0125");
		open();
		click("password");
		// The for-result intent is peeked before nextMaze pops it, so the result can be delivered
		// back to the settings screen later.
		Intent intent = shadowOf(settings).peekNextStartedActivityForResult().intent;
		nextMaze();
		draw(0, 1, 2, 5);
		assertEquals("旧密码输入正确，即将跳转", maze.mazeView.hintText);
		// The finish happens after a delay, so the test polls up to 50 times at 50 ms.
		for (int i = 0; i < 50 && !maze.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(maze.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(maze).getResultCode());
		// Delivering RESULT_OK to the settings screen opens the two-field dialog for the new
		// numeric password.
		shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(dialog().isShowing());
		assertEquals(2, fields().size());
	}

	@Test
	public void typeChoiceHintsAndNoPasswordType() {
		store("0", "");
		open();
		click("password");
		assertEquals("您的密码类型为无密码锁,请选择类型后再设置密码。", ShadowToast.getTextOfLatestToast());
		Preference type = settings.findPreference("passwordType");
		// Type 0 refuses to open a password dialog; the change listener then hints from what is
		// stored: nothing yet, a maze value under type 1, or a numeric value under type 2.
		type.getOnPreferenceChangeListener().onPreferenceChange(type, "1");
		assertEquals("提示：您还木有设置密码，设置后此功能才能生效。", ShadowToast.getTextOfLatestToast());
		store("0", "maze0125");
		type.getOnPreferenceChangeListener().onPreferenceChange(type, "1");
		assertEquals("提示：您当前已设置了迷宫密码，请改为数字密码此功能才能生效。", ShadowToast.getTextOfLatestToast());
		store("0", "1234");
		type.getOnPreferenceChangeListener().onPreferenceChange(type, "2");
		assertEquals("提示：您当前已设置了数字密码，请改为迷宫密码此功能才能生效。", ShadowToast.getTextOfLatestToast());
	}
}
