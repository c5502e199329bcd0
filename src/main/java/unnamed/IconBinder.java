package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.com.lw.ShortcutListActivity;

/**
 * Puts a Bitmap into an ImageView, which SimpleAdapter does not do itself; everything else is
 * left to the adapter.
 */
public class IconBinder implements SimpleAdapter.ViewBinder {

	final ShortcutListActivity activity;

	public IconBinder(ShortcutListActivity activity) {
		this.activity = activity;
	}

	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view instanceof ImageView && data instanceof Bitmap) {
			((ImageView) view).setImageBitmap((Bitmap) data);
			return true;
		}
		return false;
	}
}
