/*
 * Builds long toasts and returns them without showing them. From API 15 each call makes a new
 * toast. On older versions a call with the same context cancels the shared static toast and reuses
 * it with new text.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastHelper {
	private static Context lastContext = null;
	private static Toast lastToast = null;
	public static Toast showToast(Context context, CharSequence text)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			lastToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		}
		else // older versions reuse the toast for the same context
		{
			if(lastContext == context)
			{
				lastToast.cancel();
				lastToast.setText(text);
			}
			else
			{
				lastContext = context;
				lastToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			}
		}
		return lastToast;
	}
}
