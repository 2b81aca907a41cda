/*
 * Handles taps on the mode button by advancing the shared splitStyle from 0 to 1 to 2 and back to
 * 0, then running the matching analysis on the service. Each step first clears the service's
 * autoLinear container, so results from the previous mode are not left beside the new ones. It
 * then relabels the button with the new mode's string.
 */
package com.wy.copy.huawei;

import android.view.View;
import android.widget.Button;

class AnalysisModeClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    AnalysisModeClickListener(FloatingWindowService service, Button button) {
        this.service = service;
        this.modeButton = button;
    }


    final Button modeButton;

    // 在云端分析、本地分析、逐字拆分三种模式之间循环切换
    public void onClick(View v) {
        // splitStyle is static, so the service and every listener see the same mode; a value
        // outside 0 to 2 matches no branch and the tap does nothing.
        if (FloatingWindowService.splitStyle == 0) {
            this.service.autoLinear.removeAllViews();
            FloatingWindowService.splitStyle = 1;
            this.service.analyzeWithIk();
            this.modeButton.setText(this.service.getResources().getString(R.string.local_analysis));
        } else if (FloatingWindowService.splitStyle == 1) {
            this.service.autoLinear.removeAllViews();
            FloatingWindowService.splitStyle = 2;
            this.service.splitIntoChars();
            this.modeButton.setText(this.service.getResources().getString(R.string.crush_analysis));
        } else if (FloatingWindowService.splitStyle == 2) {
            this.service.autoLinear.removeAllViews();
            FloatingWindowService.splitStyle = 0;
            this.service.analyzeWithCloud();
            this.modeButton.setText(this.service.getResources().getString(R.string.clould_analysis));
        }
    }
}
