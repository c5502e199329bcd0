/*
 * Wraps a Context with helpers for the lock screen: reflection lookup of resource ids, bitmap
 * scaling and hue tinting, toasts, and screen and service state. The constructor already calls
 * getResourceId, because the preferences file name comes from the string resource named "shared".
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.List;

public class AppHelper
{
	private Context context;
	public SharedPreferences preferences;
	
	public AppHelper(Context context)
	{
		this.context = context;
		this.preferences = context.getSharedPreferences(context.getString(getResourceId("string", "shared")), Context.MODE_PRIVATE);
	}
	
	/**
	 * Reads a generated constant by reflection. For example, ("string", "shared") reads field
	 * shared of the package's R$string class. Any failure is printed and 0 is returned.
	 */
	public int getResourceId(String type, String name)
	{
		int id = 0;
		try
		{
			Class<?> c = Class.forName(context.getPackageName() + ".R$" + type);
			id = c.getField(name).getInt(null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return id;
	}
	
	public Bitmap scaleBitmap(Bitmap bitmap, float scale)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		// The whole source is copied through the matrix with filtering, so scale 0.5 on a 200x100
		// bitmap gives about 100x50.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Gives every pixel the hue of color while keeping that pixel's own saturation, value and
	 * alpha, and returns a new ARGB_8888 bitmap.
	 */
	public Bitmap tintBitmap(Bitmap bitmap, int color)
	{
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		float[] hsvbuf = new float[3];
		float[] hsvclr = new float[3];
		Color.colorToHSV(color, hsvclr);
		int a;
		for(int i = 0; i < pixels.length; i++)
		{
			a = Color.alpha(pixels[i]);
			Color.colorToHSV(pixels[i], hsvbuf);
			hsvbuf[0] = hsvclr[0];
			if(hsvbuf[0] > 360)
				hsvbuf[0] -= 360;
			else if(hsvbuf[0] < 0)
				hsvbuf[0] += 360;
			pixels[i] = Color.HSVToColor(hsvbuf);
			// HSVToColor returns an opaque colour, so the pixel's original alpha is put back into
			// the top byte.
			pixels[i] = a<<24 | (pixels[i] & 0xFFFFFF);
		}
		return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	}
	
	public Toast showToast(CharSequence text)
	{
		return ToastHelper.showToast(context, text);
	}
	
	public boolean isScreenOn()
	{
		return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}
	
	public boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 services the system reports are searched, and each is matched on its
        // full class name.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(30);
        if(services.size() > 0)
        {
        	for(int i = 0; i < services.size(); i++)
        	{
        		if(services.get(i).service.getClassName().equals(serviceClassName))
        		{
        			return true;
        		}
        	}
        }
        return false;
    }
	
}
