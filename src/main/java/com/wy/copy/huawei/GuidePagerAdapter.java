/*
 * Pages a fixed list of prebuilt views for a ViewPager: instantiateItem adds the view at the given
 * position to the container and returns that view as the page key, and destroyItem removes it
 * again. isViewFromObject compares by identity because the key is the view itself.
 */
package com.wy.copy.huawei;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidePagerAdapter extends android.support.v4.view.PagerAdapter {
    private List<View> views;

    public GuidePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return this.views != null ? this.views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        if (v == object) {
            return true;
        }
        return false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.views.get(position), 0);
        return this.views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }
}
