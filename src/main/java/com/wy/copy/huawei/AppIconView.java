/*
 * An ImageView that carries the AppEntry it stands for, so its click handler can read the target.
 */
package com.wy.copy.huawei;

import android.content.Context;
import android.widget.ImageView;

import com.share.list.AppEntry;

public class AppIconView extends ImageView {
    AppEntry appInfo;

    public AppIconView(Context context) {
        super(context);
    }
}
