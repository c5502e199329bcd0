/*
 * Seeds lockscreen_settings, builds LockScreenActivity, and checks the fields of its keyguardView:
 * the screen-off timeout written to system settings, the 12-hour date and time patterns, the serif
 * typeface, and the ring bitmap tinted blue. The gallery test uses a 320x480 screen, waits for
 * BitmapGalleryView to fill its frames, and reads the private frameRects by reflection after a
 * draw. It then swipes one page and taps the first rect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.com.lw.BitmapActivity;
import cn.com.lw.LockScreenActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings that shape the lock screen and the gallery's paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LockScreenRulesTest {

	Context app = RuntimeEnvironment.getApplication();

	LockScreenView open() {
		return Robolectric.buildActivity(LockScreenActivity.class).setup().get().keyguardView;
	}

	@Test
	public void timeoutTwelveHourSerifAndChainColour() throws Exception {
		// The timeout, format and font settings are stored as strings, and the colour is stored as
		// an int. Format "1" must give "hh:mm" and an "a" marker in the date pattern, font "0"
		// must give Typeface.SERIF, and 0xff0000ff is opaque blue.
		app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit().putString("timeOut", "30000")
				.putString("datetimeFormat", "1").putString("ttf", "0").putInt("chain_color", 0xff0000ff).commit();
		LockScreenView view = open();
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("MM月dd日 E a", view.dateFormat.toPattern());
		assertEquals("hh:mm", view.timeFormat.toPattern());
		assertSame(Typeface.SERIF, view.textPaint.getTypeface());
		float[] hsv = new float[3];
		// Pixel (32, 6) must lie on the tinted ring with a hue of 240 ± 1, which is blue. Pixel
		// (32, 32) must be fully transparent.
		int pixel = view.ringBitmap.getPixel(32, 6);
		Color.colorToHSV(pixel, hsv);
		assertEquals(240f, hsv[0], 1f);
		assertEquals(0, Color.alpha(view.ringBitmap.getPixel(32, 32)));
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void gallerySwipeTurnsThePageAndPicksFromIt() throws Exception {
		BitmapActivity activity = Robolectric.buildActivity(BitmapActivity.class, new Intent().putExtra("type", 0))
				.setup().get();
		BitmapGalleryView view = (BitmapGalleryView) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
		// Polls at most 100 times with a 20 ms sleep, about 2 seconds, then continues whether or
		// not itemCount has reached frames.length - 1.
		for (int i = 0; i < 100 && view.itemCount < view.frames.length - 1; i++)
			Thread.sleep(20);
		// frameRects is read after this draw, and the rects are taken as they stand at that point,
		// before the swipe.
		view.draw(new Canvas(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888)));
		Field field = BitmapGalleryView.class.getDeclaredField("frameRects");
		field.setAccessible(true);
		List<?> rects = (List<?>) field.get(view);
		// A 250-pixel drag to the left, from x 300 to x 50 at y 100, is expected to turn to the
		// next page.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0));
		// The first rect is at the same place on the new page. So if one page holds N frames, the
		// tap picks frame N, which is why bitmapNum is compared with rects.size().
		Rect first = (Rect) rects.get(0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.centerX(), first.centerY(), 0));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(rects.size(), shadowOf(activity).getResultIntent().getIntExtra("bitmapNum", -1));
	}
}
