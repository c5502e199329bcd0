package cn.com.lw;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.mobclick.android.MobclickAgent;

import unnamed.AppHelper;
import unnamed.BitmapGalleryView;

public class BitmapActivity extends Activity {

	public AppHelper helper;
	public int type;
	private Display display;
	
	private int width, height;

	// Static accessors for the display and the screen size
	public static int setWidth(BitmapActivity activity, int width) {
		activity.width = width;
		return width;
	}

	public static Display peekDisplay(BitmapActivity activity) {
		return activity.display;
	}

	public static Display setDisplay(BitmapActivity activity, Display display) {
		activity.display = display;
		return display;
	}

	public static int getWidth(BitmapActivity activity) {
		return activity.width;
	}

	public static int setHeight(BitmapActivity activity, int height) {
		activity.height = height;
		return height;
	}

	public static int getHeight(BitmapActivity activity) {
		return activity.height;
	}

	/**
	 * Converts a length laid out for a 480-pixel-wide screen to the current width. With a width of
	 * 720, scale(10) returns 15. It returns 0 until setWidth has stored a width.
	 */
	public float scale(float f) {
		return (float) (width * f / 480.0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// The "type" extra defaults to 0 when the launching intent does not carry it.
		type = getIntent().getIntExtra("type", 0);
		helper = new AppHelper(this);
		setContentView(new BitmapGalleryView(this, this));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
