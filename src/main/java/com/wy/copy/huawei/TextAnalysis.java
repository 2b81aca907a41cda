/*
 * Entry activity with no screen of its own. A plain-text ACTION_SEND is forwarded to
 * FloatingWindowService as operation 101, carrying the text as copyValue.
 */
package com.wy.copy.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.share.list.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a shared plain text and has FloatingWindowService open the word-picking panel on it.
 */
public class TextAnalysis extends Activity {
	/**
	 * The apps of the share dialog that is open now.
	 */
	public static List<AppEntry> shareTargets = new ArrayList<AppEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
			Intent panel = new Intent(this, FloatingWindowService.class);
			panel.putExtra("copyValue", intent.getStringExtra(Intent.EXTRA_TEXT));
			panel.putExtra("operation", 101);
			startService(panel);
		}
		// Finishes for every intent, forwarded or not, so nothing stays on screen.
		finish();
	}
}
