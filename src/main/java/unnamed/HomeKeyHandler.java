/*
 * When the watcher sees the home screen start, reopens the lock screen with its own intent, shows
 * a warning toast and sets watching again.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class HomeKeyHandler extends Handler
{
	final HomeKeyWatcherThread watcher;

	HomeKeyHandler(HomeKeyWatcherThread watcher)
	{
		super();
		this.watcher = watcher;
	}

	public void handleMessage(Message msg)
	{
		watcher.activity.startActivity(watcher.activity.getIntent());
		Toast.makeText(watcher.activity, "请选择正常解锁方式,不要按home键解锁", Toast.LENGTH_LONG).show();
		watcher.watching = true;
	}
}
