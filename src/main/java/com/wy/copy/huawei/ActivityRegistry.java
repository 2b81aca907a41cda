/*
 * Keeps one static map from activity class to Activity instance, iterated in insertion order
 * because a LinkedHashMap backs it.
 */
package com.wy.copy.huawei;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActivityRegistry {
    public static HashMap<Class<?>, Activity> activities;

    static {
        activities = new LinkedHashMap();
    }
}
