package com.wy.copy.huawei;

public final class StyleableIds {
    public static final int[] styleableAttrs;

    static {
        // 21 consecutive ids, each one greater than the one before it.
        styleableAttrs = new int[]{2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897};
    }
}
