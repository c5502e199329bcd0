/*
 * A dialog preference that shows a ColorWheelView seeded with the stored color, or 0xFFCCCCCC when
 * none is stored. On OK it either saves the wheel's indicator color under the preference key and
 * notifies the change listener, or, when the activity reports the feature unavailable, calls
 * tryUnlock and saves nothing. setActivity must run before the dialog closes, because
 * onDialogClosed calls into the activity.
 */
package cn.com.lw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.com.lw.LockScreenPreferenceActivity;

import unnamed.ColorPickerHolder;
import unnamed.ColorWheelView;

public class ColorPickerPreference1 extends DialogPreference{
	
	private int currentColor;
	/** 保存设置时原来的颜色值 */
	private int savedColor;
	private ColorWheelView colorWheel;
	LockScreenPreferenceActivity activity;
	public float density;
	
	public ColorPickerPreference1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorPickerPreference1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivity(LockScreenPreferenceActivity a){
		activity = a;
		@SuppressWarnings("deprecation")
		Display display = a.getWindowManager().getDefaultDisplay();
		// Screen width relative to a 480-px baseline; a 720-px screen gives 1.5.
		density = (float) (display.getWidth() / 480.0);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// when the user presses ok, save the picked color
		// and notify the change listener
		if (positiveResult) {
			if(activity.canUseFeature()){
				// Read only on OK, so turning the wheel and then cancelling leaves the stored
				// color unchanged.
				currentColor = colorWheel.getIndicatorColor();
				SharedPreferences.Editor editor = getEditor();
				editor.putInt(getKey(), currentColor);
				editor.commit();		
	   		    callChangeListener(new Integer(currentColor));
			}else{
				activity.tryUnlock();
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		ColorPickerHolder colorHolder = new ColorPickerHolder(this);
		// Read again each time the dialog is built, so the wheel opens at the last saved color.
		savedColor = getPreferenceManager().getSharedPreferences()
				.getInt(getKey(), 0xFFCCCCCC);	
		
		LinearLayout LL = new LinearLayout(getContext());
		LL.setPadding(1, 1, 1, 1);
		LL.setOrientation(LinearLayout.VERTICAL);
	
		/* Initialize the ColorWheel with saved value */
		colorWheel = new ColorWheelView(this, getContext(), colorHolder, savedColor);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LP.gravity = Gravity.CENTER;
		colorWheel.setLayoutParams(LP);
		
		LL.addView(colorWheel);
		/* Use the widget frame id for the dialog layout */
		LL.setId(android.R.id.widget_frame);
		builder.setView(LL);
		
	}

}
