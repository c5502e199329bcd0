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
	public Display display;
	
	public int width, height;

	/**
	 * Converts a length laid out for a 480-pixel-wide screen to the current width. With a width of
	 * 720, scale(10) returns 15. It returns 0 until the gallery view has stored a width.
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
