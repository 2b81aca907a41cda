package com.wy.copy.huawei;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.share.list.AppEntry;

import java.util.List;

class ShareDialogClickListener implements View.OnClickListener {
    final FloatingWindowService service;

    ShareDialogClickListener(FloatingWindowService service) {
        this.service = service;
    }

    public void onClick(View v) {
        // Cleared first so entries from an earlier tap are not kept beside the new ones.
        TextAnalysis.shareTargets.clear();
        Dialog shareDialog = new Dialog(MyApplication.getInstance(), R.style.CustomDialogStyle);
        Window dialogWindow = shareDialog.getWindow();
        // The dialog takes the floating panel's window type so it can open from the application
        // context, like the panel itself.
        dialogWindow.setType(this.service.showParams.type);
        shareDialog.setCancelable(true);
        dialogWindow.setContentView(R.layout.share_dialog);
        shareDialog.setCanceledOnTouchOutside(false);
        // The item row gets 5 dp side margins and 30 dp top and bottom margins, each converted to
        // pixels by dpToPx.
        LinearLayout layout = (LinearLayout) dialogWindow.findViewById(R.id.share_dig_linlayout);
        ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).setMargins((int) FloatingWindowService.dpToPx(5.0f, MyApplication.getInstance()), (int) FloatingWindowService.dpToPx(30.0f, MyApplication.getInstance()), (int) FloatingWindowService.dpToPx(5.0f, MyApplication.getInstance()), (int) FloatingWindowService.dpToPx(30.0f, MyApplication.getInstance()));
        Intent textIntent = new Intent("android.intent.action.SEND", null);
        textIntent.addCategory("android.intent.category.DEFAULT");
        textIntent.setType("text/*");
        List<ResolveInfo> apps = this.service.getPackageManager().queryIntentActivities(textIntent, 0);
        // With an empty field the toast shows, no items are added and the dialog is never shown.
        if (this.service.inputText.getText().toString().equals("")) {
            Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.alter_select), Toast.LENGTH_LONG).show();
            return;
        }
        // One column per resolved activity: a 40 dp square icon over a 40 dp wide label, each with
        // a 5 dp left margin.
        int index = 0;
        while (index < apps.size()) {
            AppEntry appEntry = new AppEntry();
            appEntry.icon = apps.get(index).loadIcon(this.service.getPackageManager());
            appEntry.label = apps.get(index).loadLabel(this.service.getPackageManager()).toString();
            appEntry.packageName = apps.get(index).activityInfo.packageName;
            // Each entry starts its own activity, also where one package has several.
            appEntry.className = apps.get(index).activityInfo.name;
            TextAnalysis.shareTargets.add(appEntry);
            LinearLayout shareItemLayout = new LinearLayout(MyApplication.getInstance());
            shareItemLayout.setOrientation(LinearLayout.VERTICAL);
            final AppIconView appIconView = new AppIconView(MyApplication.getInstance());
            appIconView.appInfo = appEntry;
            appIconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setComponent(new ComponentName(appIconView.appInfo.packageName, appIconView.appInfo.className));
                    // For these two packages the intent holds only the component, with no action
                    // or text; the clipboard copy made before the dialog opened carries the text
                    // instead.
                    if (appIconView.appInfo.packageName.equals("com.tencent.mm") || appIconView.appInfo.packageName.equals("com.tencent.mobileqq")) {
                        Toast.makeText(MyApplication.getInstance(), "已复制，请长按粘贴发送给好友", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.setAction("android.intent.action.SEND");
                        shareIntent.putExtra("android.intent.extra.TEXT", ShareDialogClickListener.this.service.inputText.getText().toString());
                        shareIntent.setType("text/plain");
                    }
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ShareDialogClickListener.this.service.startActivity(shareIntent);
                }
            });
            appIconView.setBackground(appEntry.icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) FloatingWindowService.dpToPx(40.0f, MyApplication.getInstance()), (int) FloatingWindowService.dpToPx(40.0f, MyApplication.getInstance()));
            params.setMargins((int) FloatingWindowService.dpToPx(5.0f, MyApplication.getInstance()), 0, 0, 0);
            shareItemLayout.addView(appIconView, params);
            TextView shareItem = new TextView(MyApplication.getInstance());
            shareItem.setText(appEntry.label);
            shareItem.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams labParams = new LinearLayout.LayoutParams((int) FloatingWindowService.dpToPx(40.0f, MyApplication.getInstance()), LinearLayout.LayoutParams.WRAP_CONTENT);
            labParams.setMargins((int) FloatingWindowService.dpToPx(5.0f, MyApplication.getInstance()), 0, 0, 0);
            shareItemLayout.addView(shareItem, labParams);
            layout.addView(shareItemLayout);
            index++;
        }
        // The copy happens before show, so the text is already on the clipboard when any icon is
        // tapped.
        this.service.copyToClipboard();
        shareDialog.show();
    }
}
