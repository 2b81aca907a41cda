/*
 * Resets the floating panel when clear is tapped: it drops textBuilder, empties selectedViews and
 * autoLinear, blanks the input field, removes the panel window, then starts ServiceCopy with
 * start_style set to can_copy.
 */
package com.wy.copy.huawei;

import android.content.Intent;
import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    ClearClickListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Null here; the delete-key listener rebuilds textBuilder from the field's text on the
        // next delete.
        this.service.textBuilder = null;
        this.service.selectedViews.clear();
        this.service.autoLinear.removeAllViews();
        this.service.inputText.setText("");
        FloatingWindowService.windowManager.removeView(this.service.showView);
        // Clipboard watching, paused while the panel was open, resumes.
        Intent intent = new Intent(this.service, ServiceCopy.class);
        intent.putExtra("start_style", "can_copy");
        this.service.startService(intent);
    }
}
