/*
 * Copy-button handler of the panel: it calls the service's copyToClipboard when the input field
 * holds text, or toasts the alter_select string.
 */
package com.wy.copy.huawei;

import android.view.View;
import android.widget.Toast;

class CopyClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    CopyClickListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Empty input shows a toast instead of copying; input made only of spaces still counts as
        // text.
        if (!this.service.inputText.getText().toString().equals("")) {
            // copyToClipboard reads the field itself, so text typed into the field is copied too.
            this.service.copyToClipboard();
        } else {
            Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.alter_select), Toast.LENGTH_LONG).show();
        }
    }
}
