package com.wy.copy.huawei;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class WebSearchClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    WebSearchClickListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (!this.service.inputText.getText().toString().equals("")) {
            // The typed text goes to whatever app handles web search; an empty field gets the same
            // toast as the other buttons.
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("query", this.service.inputText.getText().toString());
            this.service.startActivity(intent);
            return;
        }
        Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.alter_select), Toast.LENGTH_LONG).show();
    }
}
