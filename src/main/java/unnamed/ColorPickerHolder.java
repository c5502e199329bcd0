/*
 * Implements ColorChangeListener and keeps the ColorPickerPreference1 it was built with in picker.
 */
package unnamed;

import cn.com.lw.util.ColorPickerPreference1;

public class ColorPickerHolder implements ColorChangeListener{
	final ColorPickerPreference1 picker;	
	
	public ColorPickerHolder(ColorPickerPreference1 holder) {
		picker = holder;
	}
}
