/*
 * Shows a three-page welcome guide in a ViewPager, with one dot per page kept in step with the
 * visible page. Tapping a dot jumps to its page. The enter button on the last page starts
 * SplashActivity and saves first_open as true. The activity also saves that flag and finishes
 * whenever it pauses. It keeps the window in immersive full-screen mode and reapplies it on each
 * page change.
 */
package com.wy.copy.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.prefs.PrefsHelper;

/**
 * 欢迎引导
 */
public class WelcomeGuideActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<View> pageViews;
    private GuidePagerAdapter pagerAdapter;
    private Button enterButton;
    private ImageView[] dotViews;
    private int currentPage;
    /**
     * Page layouts in order; their count sets how many pages and dots are built.
     */
    private static final int[] guideLayouts = new int[]{R.layout.guid_view1, R.layout.guid_view2, R.layout.guid_view3};

    /**
     * Set from the intent's first extra and null when that extra is absent; the value "no" hides
     * the enter button.
     */
    private String firstFlag = new String();

    @Override
    public void onClick(View view) {
        // Dots carry Integer tags and the enter button the string "enter"; equals on an Integer
        // tag is false, so dot taps reach the else branch.
        if (view.getTag().equals("enter")) {
            startActivity(new Intent(this, SplashActivity.class));
            PrefsHelper.save(this, "first_open", true);
            finish();
        } else {
            // Unboxes the Integer index that onCreate stored on each dot.
            int tag = (int) view.getTag();
            if (tag >= 0 && tag < guideLayouts.length) {
                viewPager.setCurrentItem(tag);
            }
            // selectDot does nothing when currentPage already equals tag, so a second call from
            // onPageSelected for the same page changes nothing.
            selectDot(tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        Intent intent = getIntent();
        if (intent != null) {
            firstFlag = intent.getStringExtra("first");
        }

        setImmersiveMode(getWindow());
        pageViews = new ArrayList<View>();
        for (int index = 0; index < guideLayouts.length; index++) {
            View view = LayoutInflater.from(this).inflate(guideLayouts[index], null);
            // Only the last page holds the enter button.
            if (index == guideLayouts.length - 1) {
                enterButton = (Button) view.findViewById(R.id.btn_login);
                enterButton.setTag("enter");
                enterButton.setOnClickListener(this);
                if (firstFlag != null && firstFlag.equals("no")) {
                    enterButton.setVisibility(View.GONE);
                }

            }
            pageViews.add(view);
        }

        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.ll);
        dotViews = new ImageView[guideLayouts.length];
        for (int index = 0; index < guideLayouts.length; index++) {
            // The dots are the first children of the ll layout, in page order; it must hold at
            // least as many ImageViews as there are pages.
            dotViews[index] = (ImageView) layoutGroup.getChildAt(index);
            dotViews[index].setEnabled(false);
            dotViews[index].setOnClickListener(this);
            dotViews[index].setTag(index);
        }

        //设置底部小点选中状态
        currentPage = 0;
        // Only the first dot starts enabled, matching page 0.
        dotViews[currentPage].setEnabled(true);
    }

    private void selectDot(int pos) {
        if (pos >= 0 && pos <= guideLayouts.length) {
            // Enables the new dot, disables the old one and records the page; for example, moving
            // from page 0 to 2 enables dot 2, disables dot 0 and sets currentPage to 2.
            if (currentPage != pos) {
                dotViews[pos].setEnabled(true);
                dotViews[currentPage].setEnabled(false);
                currentPage = pos;
            }
        }
    }

    /**
     * Sets sticky immersive flags that hide the navigation bar and lay out full screen, then
     * installs a listener on the decor view that sets them again.
     */
    public static void setImmersiveMode(Window window) {
        int decorFlag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(decorFlag);
        final View decorView = window.getDecorView();
        // 系统界面可见性变化时重新进入沉浸模式
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flags set here do not include FULLSCREEN, so this check is true for those
                // flags and they are reapplied on each reported change.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        });
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int pos) {
        }

        @Override
        public void onPageSelected(int pos) {
            selectDot(pos);
            // Immersive mode is reapplied on every page change.
            setImmersiveMode(getWindow());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, then the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as pressing home, saves first_open and closes the guide, so the next
        // launch takes the splash layout path.
        PrefsHelper.save(this, "first_open", true);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
