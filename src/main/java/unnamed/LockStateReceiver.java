/*
 * Tracks screen and call state for a LockScreenService. On screen-off it launches the lock screen
 * unless the service's inCall flag is set, and it prints any exception instead of letting it leave
 * onReceive. A phone-state broadcast sets inCall, which is cleared again only when the call state
 * is idle.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.com.lw.LockScreenService;

public class LockStateReceiver extends BroadcastReceiver {

	final LockScreenService service;
	
	public LockStateReceiver(LockScreenService service) { this.service = service; }

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			try{	
				    // Any phone state change sets inCall to true, and only IDLE clears it. So a
				    // screen-off during a ringing or active call does not launch the lock screen.
				    if(service.inCall == false){
						service.launchLockScreen(context);
						System.out.println("BroadcastReceiver");
				    }
				
			}catch(Exception e){
				System.out.println("Output:" + e.toString());
			}
			
		}else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
			System.out.println("来电");
			service.inCall = true;
			TelephonyManager telephonyManager = (TelephonyManager) context.
	                                                         getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager when the broadcast arrives, not from the
			// intent extras; ringing and off-hook only log, so inCall stays true.
			switch (telephonyManager.getCallState()) {
			
	        case TelephonyManager.CALL_STATE_RINGING:{  
	        	System.out.println("响铃");
	        	break;
	        }
	    
	        case TelephonyManager.CALL_STATE_OFFHOOK:{  
	        	System.out.println("接听");
				break; 
	        } 
	          
	        case TelephonyManager.CALL_STATE_IDLE:{  
	        	System.out.println("挂断");
	        	service.inCall = false;
	        	break;  
	        }  
			
	        } 
		}
	}
}
