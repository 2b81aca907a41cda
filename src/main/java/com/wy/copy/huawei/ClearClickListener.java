package com.wy.copy.huawei;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    ClearClickListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Resets the text, the selection and the result views, then removes showView from the
        // window manager.
        this.service.textBuilder = null;
        this.service.selectedViews.clear();
        this.service.autoLinear.removeAllViews();
        this.service.inputText.setText("");
        FloatingWindowService.windowManager.removeView(this.service.showView);
    }
}
