package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.com.lw.BitmapActivity;
import cn.com.lw.LockScreenActivity;
import cn.com.lw.LockScreenPreferenceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PicturesTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own newly built
	 * settings activity.
	 */
	LockScreenPreferenceActivity settings = Robolectric.buildActivity(LockScreenPreferenceActivity.class).setup()
			.get();

	void click(String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks frame index in the gallery that the settings screen opened, and returns the result. */
	void pick(int index) throws Exception {
		// Takes the last intent the settings screen started for a result. If none was started,
		// this is null and the next line throws.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		BitmapActivity gallery = Robolectric.buildActivity(BitmapActivity.class, request.intent).setup().get();
		BitmapGalleryView view = (BitmapGalleryView) ((ViewGroup) gallery.findViewById(android.R.id.content))
				.getChildAt(0);
		// Polls at most 100 times with a 20 ms sleep, then goes on even if the frames are not all
		// loaded.
		for (int i = 0; i < 100 && view.itemCount < view.frames.length - 1; i++)
			Thread.sleep(20);
		// The draw fills frameRects, which holds the frames laid out on the first page. The index
		// must be below that count.
		view.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		Field rects = BitmapGalleryView.class.getDeclaredField("frameRects");
		rects.setAccessible(true);
		Rect r = (Rect) ((List<?>) rects.get(view)).get(index);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// Delivers the gallery's result intent to the settings screen as the answer to the
		// captured request.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
	}

	static LockScreenView lockScreen() {
		// A new activity on each call, so its bitmaps are loaded from the settings as they stand
		// now.
		return Robolectric.buildActivity(LockScreenActivity.class).setup().get().keyguardView;
	}

	static int centre(Bitmap bitmap) {
		// For a 100x150 bitmap this reads pixel (50, 75).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static int stored(String key) {
		// A missing key gives -1, so a value that was never stored fails the equality checks
		// visibly.
		return RuntimeEnvironment.getApplication().getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE)
				.getInt(key, -1);
	}

	@Test
	public void backgroundPickedIsDrawn() throws Exception {
		click("getImage");
		pick(3);
		assertEquals(3, stored("backGroundNum"));
		// Frame 3 must be stored as backGroundNum 3 and give this opaque colour at the centre of
		// the background.
		assertEquals(0xff673ab7, centre(lockScreen().backgroundBitmap));
	}

	@Test
	public void heartColourAndStylePickedAreDrawn() throws Exception {
		click("heart_color");
		pick(2);
		click("heart_style");
		pick(1);
		assertEquals(2, stored("heart_color"));
		LockScreenView view = lockScreen();
		assertEquals(0xffd500f9, centre(view.heartBitmap));
		assertEquals(0xff000000, centre(view.heartStyleBitmap));
		// Choosing style frame 8 must leave heartStyleBitmap null on a new lock screen.
		click("heart_style");
		pick(8);
		assertNull(lockScreen().heartStyleBitmap);
	}

	@Test
	public void builtInPhotoIsDrawnAlsoAfterALocalOne() throws Exception {
		// Starts from photo_type 1. Choosing built-in frame 4 must set it back to 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit()
				.putInt("photo_type", 1).commit();
		click("photo_style");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pick(4);
		assertEquals(0, stored("photo_type"));
		assertEquals(0xffbbdefb, centre(lockScreen().photoBitmap));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void localPhotoIsStoredAndDrawnScaled() throws Exception {
		click("photo_style");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// A 300x200 picture filled with one colour. It must come back as a 100x150 bitmap with
		// that colour at its centre.
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff123456);
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(1, stored("photo_type"));
		Bitmap photo = lockScreen().photoBitmap;
		assertEquals(100, photo.getWidth());
		assertEquals(150, photo.getHeight());
		assertEquals(0xff123456, centre(photo));
		// Overwrites the stored file with bytes that are not an image. The next lock screen must
		// then show the centre colour of res_photo_00 instead.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("no picture".getBytes());
		}
		assertEquals(centre(BitmapFactory.decodeResource(settings.getResources(), cn.com.lw.R.drawable.res_photo_00)),
				centre(lockScreen().photoBitmap));
	}
}
