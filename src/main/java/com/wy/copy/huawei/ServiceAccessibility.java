/*
 * Accessibility service that watches view clicks and, when the same text is clicked twice within a
 * second, sends that text to TextAnalysis. It tells ServiceCopy to stop forwarding clipboard
 * changes at that point by starting it with "cannot_copy". start_style values in onStartCommand
 * set MyApplication.monitoringEnabled, and "main" binds to FloatingWindowService, rebinding and
 * restarting itself if that connection drops. It runs in the foreground under the same
 * notification id as ServiceCopy.
 */
package com.wy.copy.huawei;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.accessibility.AccessibilityEvent;

public class ServiceAccessibility extends AccessibilityService {

	/**
	 * Created once in onCreate and reused for every bind and rebind, so onDestroy can unbind it.
	 */
	private AccessibilityFloatingConnection floatingConnection;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.monitoringEnabled=true;
		IKeepService.KeepServiceStub callbackStub = new AccessibilityNoOpCallback();
		if (floatingConnection == null)
			floatingConnection = new AccessibilityFloatingConnection();
	
	}
	/**
	 * Time and text of the click that opened the current one-second window.
	 */
	private long lastEventTime;
	private String lastEventText;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// The window starts at the first click and is not moved by later quick clicks: clicks at 0
		// ms and 600 ms match, and a click at 1200 ms starts a new window.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
			if (System.currentTimeMillis() - lastEventTime > 1000) {
				lastEventTime = System.currentTimeMillis();
				lastEventText = event.getText().toString();
			} else {
				// 一秒内再次点击相同文字时，打开文字分析
				if (!SettingsStore.from(MyApplication.getInstance()).get("setting_copy").equals("yes")) {
					return;
				}
				String text = event.getText().toString();
				// getText() is a list, so its string form includes brackets; "[hello]" has length
				// 7 and is rejected, while "[hello!]" with 8 passes. Text containing "MB," is
				// ignored.
				if (lastEventText.equals(text) && !text.contains("MB,")
						&& text.length() > 7) {
					Intent intent = new Intent(this, TextAnalysis.class);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.setType("text/plain");
					intent.setAction(Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// "cannot_copy" clears the monitoring flag, so ServiceCopy stops forwarding
					// clipboard changes after the text opens in TextAnalysis.
					Intent intentC = new Intent(this, ServiceCopy.class);
					intentC.putExtra("start_style", "cannot_copy");
					startService(intentC);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		try{
			unbindService(floatingConnection);
		}catch(IllegalArgumentException e){
			// Never bound: no "main" start arrived.
		}
		super.onDestroy();
	}

	@Override
	public void onInterrupt() {


	}

	@Override
	protected void onServiceConnected() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		// Asks for every event type with generic feedback, and at most one event of a type per 100
		// ms.
		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;



		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

		info.notificationTimeout = 100;

		this.setServiceInfo(info);


	}

	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Id 9999 is also used by ServiceCopy.
		startForeground(9999, new Notification());
		// Re-enables this component, keeping the app running.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, ServiceAccessibility.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		
		try{
		
		// A null intent maps to "no_style" and a missing extra to "null_style"; neither matches
		// below, so the monitoring flag keeps its value.
		String flag = "";
		if(intent!=null){
		flag = intent.getStringExtra("start_style");
		}
		else{
			flag="no_style";
		}
		if(flag==null){
			flag="null_style";
		}

		if (flag != null && flag.equals("can_copy")) {

			MyApplication.monitoringEnabled=true;
		} else if (flag != null && flag.equals("cannot_copy")) {

			MyApplication.monitoringEnabled=false;
		} else if (flag != null && flag.equals("floating")) {

			MyApplication.monitoringEnabled=true;
		} else if (flag != null && flag.equals("main")) {

			MyApplication.monitoringEnabled=true;
			Intent intentf = new Intent(this,FloatingWindowService.class);
			// Only a "main" start binds to FloatingWindowService; without one, unbinding in
			// onDestroy throws and is ignored.
			bindService(intentf, floatingConnection, BIND_IMPORTANT);
		}
		}catch(Exception e){

		}

		// After the process is killed the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	
	class AccessibilityFloatingConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			
		}

		// Called when the connection with the service disconnects unexpectedly

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Starts this service again and rebinds with the same connection object.
			startService(new Intent(ServiceAccessibility.this, ServiceAccessibility.class));
			bindService(new Intent(ServiceAccessibility.this, FloatingWindowService.class), floatingConnection, BIND_IMPORTANT);

		}

	};
	class AccessibilityNoOpCallback extends IKeepService.KeepServiceStub {
		@Override
		public void applyKeepParams(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
			
			
		}
	}



}
