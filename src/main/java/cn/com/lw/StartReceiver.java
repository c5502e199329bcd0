/*
 * On boot completion, reads two boolean preferences whose keys come from the start and lockScreen
 * string resources, both defaulting to false. It starts LockScreenService only when both are true
 * and otherwise ends the process with System.exit(0); other broadcasts are ignored.
 */
package cn.com.lw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppHelper;

public class StartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
            AppHelper settings = new AppHelper(context);
			boolean autoStart = settings.preferences.
			getBoolean(context.getString(settings.getResourceId("string", "start")), 
					false);
			boolean isOpen = settings.preferences.
			getBoolean(context.getString(settings.getResourceId("string", "lockScreen")), 
					false);
			if(autoStart && isOpen){
				context.startService(new Intent(context,LockScreenService.class));
			}
			else
			{
				System.exit(0);
			}
		}
	}

}
