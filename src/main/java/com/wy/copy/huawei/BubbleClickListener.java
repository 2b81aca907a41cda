/*
 * Tap handler for the copy bubble, bound to the FloatingWindowService it acts on. It reads that
 * service's copyText and bubbleView and the static windowManager. Resetting isShowing lets the
 * next operation 100 add the bubble again.
 */
package com.wy.copy.huawei;

import android.content.Intent;
import android.view.View;

class BubbleClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    BubbleClickListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Sends the copied text to TextAnalysis as a plain-text share, then removes the floating
        // view and clears isShowing.
        Intent sendFloatIntent = new Intent(this.service, TextAnalysis.class);
        sendFloatIntent.putExtra("android.intent.extra.TEXT", this.service.copyText);
        sendFloatIntent.setType("text/plain");
        sendFloatIntent.setAction("android.intent.action.SEND");
        // A service has no task of its own, so starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK fails.
        sendFloatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.startActivity(sendFloatIntent);
        FloatingWindowService.windowManager.removeView(this.service.bubbleView);
        this.service.isShowing = false;
    }
}
