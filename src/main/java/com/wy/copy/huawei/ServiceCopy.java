/*
 * Service that watches the system clipboard and hands each new copy to FloatingWindowService. The
 * listener registered in onCreate forwards only when, on API 23+, the app may draw overlays,
 * setting_copy is "yes" and MyApplication.monitoringEnabled is true. onStartCommand sets that flag
 * from start_style, and "main" binds to FloatingWindowService, rebinding and restarting this
 * service if the connection drops. The service runs in the foreground and asks to be restarted
 * with its last intent.
 */
package com.wy.copy.huawei;

import android.app.Notification;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;

public class ServiceCopy extends Service {

	

	
	/**
	 * Created once in onCreate and reused for every bind and rebind, so onDestroy can unbind it.
	 */
	private CopyFloatingConnection copyConnection;
	/**
	 * Kept so onDestroy can remove the same listener instance it registered.
	 */
	private OnPrimaryClipChangedListener clipListener;

	/**
	 * False for a null context or when there is no active network; otherwise the active network's
	 * availability.
	 */
	public boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}

		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.monitoringEnabled=true;
		IKeepService.KeepServiceStub callbackStub = new CopyNoOpCallback();
		if (copyConnection == null)
			copyConnection = new CopyFloatingConnection();
		
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
		// Registered once per service instance, in onCreate, and removed in onDestroy.
		clipboard.addPrimaryClipChangedListener(clipListener = new OnPrimaryClipChangedListener() {

			@Override
			public void onPrimaryClipChanged() {
				 // Overlay permission is checked only on API 23+, where it can be missing.
				 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(MyApplication.getInstance())) {
						return;

					}
				}
				SettingsStore settingsStore = SettingsStore.from(MyApplication
						.getInstance());
				String settingCopy = settingsStore.get("setting_copy");
				// Both the stored setting and the in-memory flag must allow copying; "cannot_copy"
				// from ServiceAccessibility clears the flag.
				if (settingCopy.equals("yes")&&MyApplication.monitoringEnabled==true) {

					if(true){
					ClipData clipData = clipboard.getPrimaryClip();
					// A cleared or empty clipboard has nothing to forward.
					if (clipData == null || clipData.getItemCount() == 0) {
						return;
					}
					// Only the first clip item is used, converted to plain text.
					String paste_content = String.valueOf(clipData.getItemAt(0).coerceToText(getApplication()));	
					
					if (paste_content == null) {
						paste_content = (String) clipboard.getText();
					}
					Intent intentF = new Intent(ServiceCopy.this, FloatingWindowService.class);
					intentF.putExtra("copyValue", paste_content);
					// Operation 100 marks the intent as a new copy; split_style is 0 with a
					// network and 1 without.
					intentF.putExtra("operation", 100);
					if (isNetworkAvailable(getApplicationContext())) {
						intentF.putExtra("split_style", 0);
                       } else {
                      	intentF.putExtra("split_style", 1);
                           }
                    ServiceCopy.this.startService(intentF);
				} 
					

				}

			}
		});

	}
	

	@Override
	public void onDestroy() {
		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
		try{
			unbindService(copyConnection);
		}catch(IllegalArgumentException e){
			// Never bound: no "main" start arrived.
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Id 9999 is also used by ServiceAccessibility.
		startForeground(9999, new Notification());

		// A null intent, as after some restarts, leaves the monitoring flag unchanged.
		if(intent!=null){
			try{
				String flag = intent.getStringExtra("start_style");

				if (flag != null && flag.equals("can_copy")) {
					
					MyApplication.monitoringEnabled=true;
				} else if (flag != null && flag.equals("cannot_copy")) {
					
					MyApplication.monitoringEnabled=false;
				} else if (flag != null && flag.equals("floating")) {
					
					MyApplication.monitoringEnabled=true;
				} else if (flag != null && flag.equals("main")) {
					
					MyApplication.monitoringEnabled=true;
					Intent intentf = new Intent(this,FloatingWindowService.class);
					// Only a "main" start binds to FloatingWindowService; without one, unbinding
					// in onDestroy throws and is ignored.
					bindService(intentf, copyConnection, BIND_IMPORTANT);
				}
			}catch(Exception e){
				
			}
		}

		// After the process is killed the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	class CopyFloatingConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			
		}

		// Called when the connection with the service disconnects unexpectedly

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Starts this service again and rebinds with the same connection object.
			startService(new Intent(ServiceCopy.this, ServiceCopy.class));
			bindService(new Intent(ServiceCopy.this, FloatingWindowService.class), copyConnection, BIND_IMPORTANT);

		}

	};
	class CopyNoOpCallback extends IKeepService.KeepServiceStub {


		@Override
		public void applyKeepParams(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
			
			
			
		}

	}


}
