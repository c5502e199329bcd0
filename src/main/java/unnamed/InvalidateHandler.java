/*
 * Runs view.invalidate() on the handler's looper thread for message code 1 and ignores every other
 * code.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler {
	final BitmapGalleryView view;

	InvalidateHandler(BitmapGalleryView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.view.invalidate();
			break;
		default:
			break;
		}
	}
}
