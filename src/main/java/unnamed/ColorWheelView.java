/*
 * Draws a colour picker scaled by screen density: a hue ring painted with a sweep gradient around
 * a filled centre circle that shows the chosen colour. A touch on the ring samples the same colour
 * stops at the touch angle and recolours the centre. A press on the centre draws a highlight ring
 * whose opacity shows whether the finger is still inside. getIndicatorColor reads the choice back
 * from the indicator paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import cn.com.lw.util.ColorPickerPreference1;

public class ColorWheelView extends View
{
	final ColorPickerPreference1 preference;

	private final int[] colors;

	private Paint ringPaint, indicatorPaint;

	private boolean pressed, hovering;

	private ColorChangeListener listener;

	public ColorWheelView(ColorPickerPreference1 preference,
			Context context, ColorChangeListener listener, int color) {
		super(context);
		this.preference = preference;
		this.listener = listener;

		// The stops start and end with red so the ring closes seamlessly. sampleGradient reads
		// this same array, so a pick matches the drawn ring.
		colors = new int[] { 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff,
				0xff00ff00, 0xffffff00, 0xffff0000 };
		SweepGradient gradient = new SweepGradient(0, 0, colors, null);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(gradient);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(70f*preference.density);
		
		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setColor(color);
		indicatorPaint.setStrokeWidth(10f*preference.density);
	}

	private int interpolate(int a, int b, float p) {
		return a + Math.round(p * (b - a));
	}

	/**
	 * Interpolates linearly between evenly spaced stops. For example, p = 0.25 becomes 1.5, which
	 * mixes colors[1] and colors[2] half and half and gives argb(255, 128, 0, 128).
	 */
	private int sampleGradient(int[] colors, float p) {
		if (p <= 0)
			return colors[0];
		if (p >= 1)
			return colors[colors.length - 1];

		p = p * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
		int r = interpolate(Color.red(c0), Color.red(c1), p);
		int g = interpolate(Color.green(c0), Color.green(c1), p);
		int b = interpolate(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	public int getIndicatorColor() {
		return indicatorPaint.getColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke's middle lies at 160d - 35d = 125d, so the 70d ring covers 90d to 160d from
		// the centre.
		float radius = 160f*preference.density - ringPaint.getStrokeWidth() * 0.5f;
		canvas.translate(160f*preference.density, 160f*preference.density);
		// Saved because setAlpha below changes the paint's colour; setColor restores it
		// afterwards.
		int color = indicatorPaint.getColor();
		canvas.drawOval(new RectF(-radius, -radius, radius, radius), ringPaint);
		canvas.drawCircle(0, 0, 60f*preference.density, indicatorPaint);
		if (pressed)
		{
			indicatorPaint.setStyle(Paint.Style.STROKE);
			indicatorPaint.setAlpha(hovering ? 255 : 128);
			canvas.drawCircle(0, 0, 60f*preference.density + indicatorPaint.getStrokeWidth(),
					indicatorPaint);
			indicatorPaint.setStyle(Paint.Style.FILL);
			indicatorPaint.setColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The view is always 320d wide and (160d + 50d) * 2 = 420d
		// tall.
		setMeasuredDimension((int)(320f*preference.density),
				(int)((160f*preference.density + 50f*preference.density) * 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX() - 160f*preference.density;
		float y = ev.getY() - 160f*preference.density;

		boolean inside = Math.sqrt(x * x + y * y) <= 60f*preference.density;

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			pressed = inside;
			if (inside)
			{
				hovering = true;
				invalidate();
				break;
			}
			// a press outside the centre picks a colour from the ring at once
		case MotionEvent.ACTION_MOVE:
			if (pressed)
			{
				if (hovering != inside)
				{
					hovering = inside;
					invalidate();
				}
			}
			else if (y < 160f*preference.density)
			{
				// Gives the angle as a fraction of a turn, clockwise from the positive x axis
				// because screen y points down, matching the sweep gradient. Negative angles are
				// wrapped into the range 0 to 1.
				float position = (float) Math.atan2(y, x) / 6.283185f;
				if (position < 0)
					position += 1f;
				indicatorPaint.setColor(sampleGradient(colors, position));
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pressed)
			{
				pressed = false;
				invalidate();
			}
			break;
		}

		return true;
	}

}
