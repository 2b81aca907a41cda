/*
 * Holds process-wide static state shared by the activities and services: the application instance,
 * preferences, the text analyzer and the monitoring flag. enableCopy and disableCopy write
 * setting_copy, which the services read. A separate preference file stores a package-name list as
 * a JSON array. On start it launches ServiceCopy and schedules a periodic job that starts both
 * services again.
 */
package com.wy.copy.huawei;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.json.JSONArray;

public class MyApplication extends Application {

	/**
	 * Opened from the "crazyit" file in onCreate, separate from the "app" file used for package
	 * names; null until onCreate has run.
	 */
	public static SharedPreferences preferences;
	public static Editor preferencesEditor;
	private static MyApplication instance;
	public static Analyzer textAnalyzer;
	/**
	 * Gate read by ServiceCopy's clipboard listener; start_style values in the services set it,
	 * and "cannot_copy" turns it off.
	 */
	public static boolean monitoringEnabled=true;

	/**
	 * Needs onCreate to have set instance, since the store is built from getInstance().
	 */
	public static void enableCopy(){
		
		SettingsStore settingsStore = SettingsStore.from(MyApplication.getInstance());

		settingsStore.put("setting_copy","yes");

	}
	public static void disableCopy(){
		
		SettingsStore settingsStore = SettingsStore.from(MyApplication.getInstance());

		settingsStore.put("setting_copy","no");

	}
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Reads the JSON array stored by savePackageNames; any exception while parsing is caught and
	 * logged, so the method returns the elements added before it and never throws.
	 */
	public static List<String> loadPackageNames(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		List<String> packageNames = new ArrayList<String>();
		try {
			JSONArray packagenamejson = new JSONArray(preferences.getString("packagenames", null));
			for (int i = 0; i < packagenamejson.length(); i++) {
				packageNames.add(packagenamejson.getString(i));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageNames;
	}

	/**
	 * Replaces the whole stored list; commit writes synchronously on the calling thread.
	 */
	public static void savePackageNames(Context context, List<String> packagenames) {
		SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE); // 步骤1：创建一个SharedPreferences对象
		Editor editor = preferences.edit(); // 步骤2：实例化SharedPreferences.Editor对象
		JSONArray jsonarray = new JSONArray();
		for (String name : packagenames) {
			jsonarray.put(name);
		}
		editor.putString("packagenames", jsonarray.toString()); // 步骤3：将获取过来的值放入文件
		editor.commit(); // 步骤4：提交
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so static helpers and services started afterwards can reach the application
		// through getInstance().
		instance = this;
		Intent intentC = new Intent(this,ServiceCopy.class);
		startService(intentC);
		// The job restarts both services every 15 minutes.
		JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
		// Job id 1 is fixed, so scheduling it on each process start replaces the earlier job
		// instead of adding one; 15 * 60 * 1000 is 900000 ms.
		scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, ScheduleService.class))
				.setPeriodic(15 * 60 * 1000).build());
	
		preferences = getSharedPreferences("crazyit", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();

	}
}
