package com.wy.copy.huawei;

import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {
    final FloatingWindowService service;

    DragTouchListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen position is updated on every event; the in-view offset is taken on ACTION_DOWN
        // and reset to zero on ACTION_UP.
        this.service.touchScreenX = event.getRawX();
        this.service.touchScreenY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.service.touchOffsetX = event.getX();
                this.service.touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The panel's window follows the finger, keeping the in-view offset.
                this.service.showParams.x = (int) (this.service.touchScreenX - this.service.touchOffsetX);
                this.service.showParams.y = (int) (this.service.touchScreenY - this.service.touchOffsetY);
                FloatingWindowService.windowManager.updateViewLayout(this.service.showView, this.service.showParams);
                break;
            case MotionEvent.ACTION_UP:
                this.service.touchOffsetY = 0.0f;
                this.service.touchOffsetX = 0.0f;
                break;
        }
        // Every touch event is consumed.
        return true;
    }
}
