/*
 * Registers as a broadcast receiver whose onReceive does nothing with the incoming intent.
 */
package com.melnenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NewMessageBoradcastReceiver extends BroadcastReceiver{

	@Override  
    public void onReceive(Context context, Intent intent) {  
	}  

}
