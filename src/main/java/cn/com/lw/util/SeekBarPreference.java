/*
 * A dialog preference holding a seek bar whose position is stored as an int under the preference
 * key when OK is pressed. Only the preference whose key matches the smallheart_num string gets a
 * range of 0 to 20, its stored value (5 if none) and a live n/20 label; for other keys the bar
 * keeps whatever the layout sets. setActivity must be called before the dialog is bound, because
 * the view ids and the key string are resolved through the activity's helper.
 */
package cn.com.lw.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lw.LockScreenPreferenceActivity;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	   
    public SeekBar seekBar;
   
    public TextView valueText;
   
    public LockScreenPreferenceActivity activity;
   
    public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	public void setActivity(LockScreenPreferenceActivity a){
		activity = a;
	}
	
    @Override
    protected void onBindDialogView(View view) {
    	super.onBindDialogView(view); 
    	seekBar = (SeekBar) view.findViewById(activity.helper.getResourceId("id", "seekBar1"));
    	valueText = (TextView) view.findViewById(activity.helper.getResourceId("id", "textView1"));
    	//设置滑动条所需要附加的内容
    	if(getKey().equals(
    			activity.getString(activity.helper.getResourceId("string", "smallheart_num")))){
    		seekBar.setMax(20);
        	int defaultValue = getPersistedInt(5);    	
        	seekBar.setProgress(defaultValue);
        	valueText.setText(defaultValue + "/20");
    	}
    	// Registered after the initial setProgress, so that call does not reach onProgressChanged.
    	seekBar.setOnSeekBarChangeListener(this);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            persistInt(seekBar.getProgress());     
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
    	if(getKey().equals(
    			activity.getString(activity.helper.getResourceId("string", "smallheart_num")))){
    		valueText.setText(progress + "/20");
    	}
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
 }
