/*
 * A dialog button listener that, when clicked, hands the preferences, key and value it was built
 * with to the activity's controller. The which argument is not checked, so a click on any button
 * it is attached to triggers the spend.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * Spends the points through the controller, which stores the unlock.
 */
public class SavePreferenceListener implements DialogInterface.OnClickListener
{
    final LockScreenPreferenceActivity activity;
    final SharedPreferences preferences;
    final String key;
    final int value;

    public SavePreferenceListener(LockScreenPreferenceActivity activity, SharedPreferences preferences, String key, int value)
    {
        this.activity = activity;
        this.preferences = preferences;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.controller.spendPointsForUnlock(preferences, key, value);
    }
}
