/*
 * Holds one share target: its icon and label, and the package and activity class that a tap
 * launches.
 */
package com.share.list;

import android.graphics.drawable.Drawable;

/**
 * One app that the share dialog offers.
 */
public class AppEntry {
    public Drawable icon;
    public String label;
    public String packageName;
    public String className;
}
