package unnamed;

import android.app.Activity;

import cn.com.lw.MazeActivity;

import java.util.TimerTask;

/**
 * Ends MazeActivity with RESULT_OK once the old pattern is confirmed, so that the settings screen
 * opens the set-password dialog.
 */
public class JumpTask extends TimerTask {

	final MazeActivity activity;

	public JumpTask(MazeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
