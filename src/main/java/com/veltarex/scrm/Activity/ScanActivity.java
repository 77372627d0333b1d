/*
 * Builds a two-tab screen that hosts VinActivity and QrcodeActivity as child activities, each with
 * its own inflated indicator showing an icon and a title. onCreate fills both tabs through addTab,
 * which also captures the two title views. A tab-change listener then resets both titles to the
 * normal color and paints the current tab's title in the pressed color. The tab host sits in a
 * static field that onDestroy clears.
 */
package com.veltarex.scrm.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.veltarex.scrm.R;

public class ScanActivity extends TabActivity {

    /**
     * Assigned in onCreate before any addTab call, since addTab reads it directly, and set back to
     * null in onDestroy.
     */
    static TabHost tabHost;

    private TextView tabTitle0;
    private TextView tabTitle1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tabHost = getTabHost();
        Resources res = getResources();
        String title1 = res.getString(R.string.scan_tab_title_1);
        String title2 = res.getString(R.string.scan_tab_title_2);

        this.addTab(0, title1, R.drawable.selector_tab1 ,VinActivity .class);
        this.addTab(1, title2, R.drawable.selector_tab2 ,QrcodeActivity .class);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // 初始化所有按钮:
                ScanActivity.this.initTabTextTitle();
                // 设置当前按钮选中:
                int nIndex = getTabHost().getCurrentTab();
                if (nIndex == 0) {
                    tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                } else if (nIndex == 1) {
                    tabTitle1.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                }
            }
        });
        // The listener is registered after tab 0 is already selected, so the first title gets its
        // pressed color here directly.
        tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));

    }


    private void addTab(int index,String title, int icon, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // The title also serves as the tab tag, so two tabs with equal titles would share a tag.
        TabHost.TabSpec spec =tabHost.newTabSpec(title);
        View tabView = ((LayoutInflater) this.getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_main_subtab, null);
        ImageView ivTabIcon = (ImageView) tabView.findViewById(R.id.ivTabIcon);
        ivTabIcon.setImageResource(icon);
        // Only indices 0 and 1 keep a reference to their title view and get their text set; any
        // other index leaves the indicator title blank.
        if (index==0) {
            tabTitle0 = (TextView) tabView.findViewById(R.id.ivTabTitle);
            tabTitle0.setText(title);
        }else if (index==1) {
            tabTitle1 = (TextView) tabView.findViewById(R.id.ivTabTitle);
            tabTitle1.setText(title);
        }
        spec.setIndicator(tabView);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * Requires both title fields to have been set by addTab.
     */
    private void initTabTextTitle() {
        tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
        tabTitle1.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
    }

    @Override
    protected void onDestroy() {
        tabHost = null;
        super.onDestroy();
    }
}
