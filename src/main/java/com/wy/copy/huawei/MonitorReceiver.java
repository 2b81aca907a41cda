/*
 * Starts ServiceAccessibility and ServiceCopy on every broadcast it receives, passing no
 * start_style, so neither service changes the monitoring flag.
 */
package com.wy.copy.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MonitorReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent intentA = new Intent(context,ServiceAccessibility.class);
		context.startService(intentA);
		Intent intentC = new Intent(context,ServiceCopy.class);
		context.startService(intentC);
	}




}
