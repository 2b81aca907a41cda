/*
 * Shows the permission guide drawable as the background of a single image view that forms the
 * activity's whole content.
 */
package com.wy.copy.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class PermissionGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new AppIconView(this);
		image.setBackgroundResource(R.drawable.permission_guide);
		setContentView(image);
	}
}
