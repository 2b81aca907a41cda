package com.wy.copy.huawei;

import android.view.KeyEvent;
import android.view.View;

class DeleteKeyListener implements View.OnKeyListener {
    final FloatingWindowService service;

    DeleteKeyListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // For the delete key, on key-down only, textBuilder is rebuilt from the field's current text and
        // each selected cell's charCount drops by one; selectedViews must hold only CharCellView.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.service.textBuilder = new StringBuilder(this.service.inputText.getText().toString());
            for (int i = 0; i < this.service.selectedViews.size(); i++) {
                ((CharCellView) this.service.selectedViews.get(i)).charCount--;
            }
        }
        // Returning false lets the field still handle the key itself.
        return false;
    }
}
