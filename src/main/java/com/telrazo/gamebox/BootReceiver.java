/*
 * Starts CheckUpdateService whenever a broadcast this receiver is registered for arrives, and
 * passes no extras to the service.
 */
package com.telrazo.gamebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 服务启动广播接收器
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, CheckUpdateService.class);
		context.startService(serviceIntent);
	}

}
