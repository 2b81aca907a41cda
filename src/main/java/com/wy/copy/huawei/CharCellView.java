/*
 * A TextView cell with public charCount, offset and selected fields; the delete-key listener
 * lowers charCount on selected cells.
 */
package com.wy.copy.huawei;

import android.content.Context;
import android.widget.TextView;

public class CharCellView extends TextView {
    public int charCount = 0;
    public int offset = 0;
    public boolean selected = false;

    public CharCellView(Context context) {
        super(context);
    }
}
