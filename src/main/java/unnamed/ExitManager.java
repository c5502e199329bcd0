package unnamed;

import android.app.Activity;

/**
 * Ends the settings screen when Back is pressed.
 */
public class ExitManager {

	private static ExitManager instance;

	public static synchronized ExitManager getInstance() {
		if (instance == null)
			instance = new ExitManager();
		return instance;
	}

	public void requestExit(Activity activity) {
		activity.finish();
	}
}
