/*
 * Redraws the given LockScreenView whenever a message with what 0 arrives; other codes are
 * ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler2 extends Handler {
    final LockScreenView view;

    InvalidateHandler2(final LockScreenView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                this.view.invalidate();
        }
    }
}
