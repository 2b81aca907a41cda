/*
 * Progress dialog that shows an image spinning while it is visible. onCreate loads the layout and
 * the rotation animation, onStart starts the animation on the image, and onStop clears it; the
 * rotation stays at its final angle when it ends.
 */
package com.wy.copy.huawei;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ProgressAlertDialog extends AlertDialog {


	/**
	 * Looked up in onCreate, so it is null until the dialog has been created.
	 */
	private ImageView refreshingImage;
	private Animation rotateAnimation;
	/**
	 * Uses the MyDialog style.
	 */
	public ProgressAlertDialog(Context context) {
		super(context,R.style.MyDialog);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog_layout);
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		refreshingImage=(ImageView) findViewById(R.id.refreshing_img);
        rotateAnimation
        = AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotate);  
        /* 设置旋转结束后，停在结束那个位置 */  
        rotateAnimation.setFillAfter(true);  

    }
    @Override
    protected void onStart() {
    	super.onStart();
    	// The animation is loaded in onCreate, which runs before onStart.
    	if(rotateAnimation!=null)
    	refreshingImage.startAnimation(rotateAnimation);  
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	refreshingImage.clearAnimation();
    }
}
