/*
 * Timer job that clears the maze view's selection and failure count. It calls postInvalidate
 * because it runs on the Timer's thread.
 */
package unnamed;

import cn.com.lw.LockScreenActivity;

import java.util.TimerTask;

public class ResetDrawTask extends TimerTask {

	final LockScreenActivity activity;

	public ResetDrawTask(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mazeView.selected.clear();
		activity.mazeView.failedAttempts = 0;
		activity.mazeView.postInvalidate();
	}
}
