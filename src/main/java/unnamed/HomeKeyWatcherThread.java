/*
 * Follows the system log for launches of the home screen and hands each one to HomeKeyHandler,
 * which reopens the lock screen and sets watching back to true. The volatile running flag ends the
 * outer loop. The watching flag, shared with the handler, decides between reading logcat and
 * sleeping one second.
 */
package unnamed;

import android.os.Handler;

import cn.com.lw.LockScreenActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HomeKeyWatcherThread extends Thread
{
	Handler handler = new HomeKeyHandler(this);
	LockScreenActivity activity;
	public volatile boolean running, watching;
	private int intervalMillis = 1000;
	public HomeKeyWatcherThread(LockScreenActivity activity)
	{
		this.activity = activity;
		this.running = true;
		this.watching = true;
	}
	@Override
	public void run() {
		try {
			Runtime.getRuntime().exec("logcat -c");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		while(running)
		{
			while(watching)
			{
				try
				{
					Process process = Runtime.getRuntime().exec(
					new String[] { "logcat", "ActivityManager:I *:S" });
					BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()),2048);
					String line;
					// If the logcat stream ends while watching is still set, the inner loop starts
					// a new logcat process.
					while((line = reader.readLine())!= null && watching)
					{
						if (line.indexOf("android.intent.category.HOME") > 0)
						{// the home screen is being started
							watching = false;
							// Clearing the log keeps the next logcat run from reading this same
							// line again.
							Runtime.getRuntime().exec("logcat -c");
							handler.sendMessage(handler.obtainMessage());
							break;
						}
					}
					process.destroy();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(this.intervalMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
