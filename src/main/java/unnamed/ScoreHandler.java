/*
 * On message 0, shows the preference activity's message as a toast and sets the points preference
 * summary to the activity's points divided by ten; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import cn.com.lw.LockScreenPreferenceActivity;

public class ScoreHandler extends Handler {
    final LockScreenPreferenceActivity activity;

    public ScoreHandler(final LockScreenPreferenceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.helper.showToast(this.activity.message)
                        .show();
                this.activity.integralPreference.setSummary("当前积分:" + this.activity.points / 10);
        }
    }
}
