/*
 * Main screen that hosts three tabs in a TabActivity, with a first-run guide banner over them.
 * onCreate styles the status bar and builds each tab through addTab, which also keeps that tab's
 * title view in tabTitle0, tabTitle1 or tabTitle2. A tab-change listener then gives only the
 * current title the pressed color. The starting tab comes from the "tab" extra that startActivity
 * sets, and onNewIntent applies the same extra when the activity is reused. The banner stays
 * visible while the installed version code is greater than the stored "oldVersionCode", and
 * onResume starts an update check.
 */
package com.veltarex.scrm.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.blankj.utilcode.util.ColorUtils;
import com.vondear.rxtool.RxAppTool;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxSPTool;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.StatusBarUtil;

import java.util.HashMap;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

@SuppressWarnings("ALL")
public class MainActivity extends TabActivity {

    /**
     * This is assigned in onCreate and used by the tab click listeners created in addTab.
     * onNewIntent null-checks it before switching tabs.
     */
    static TabHost tabHost;

    private TextView tabTitle0;
    private TextView tabTitle1;
    private TextView tabTitle2;

    private BGABanner banner;
    private boolean isExit = false;

    //计时
    Handler handler = new Handler() {

        // Every message delivered to this handler clears isExit, whatever its what value.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Lets other screens open this activity on a given tab. Index 0, 1 or 2 follows the order in
     * which onCreate adds the tabs.
     */
    public static void startActivity(Context context, int tab) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra("tab", tab));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);

        // Tab选项卡
        tabHost = getTabHost();

        // 设置标题、图标、内容等属性
        Resources res = getResources();
        String title_1 = res.getString(R.string.tab_title_1);
        String title_2 = res.getString(R.string.tab_title_2);
        String title_3 = res.getString(R.string.tab_title_3);

        // The flag is fixed to true, so the dark status-bar setting is always applied.
        boolean isDarkMode = true;
        StatusBarUtil.setStatusBarDarkTheme(this, isDarkMode);

        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.white_title));

        // The type argument is also the child index passed to getChildTabViewAt in addTab. Tabs
        // must therefore be added in 0, 1, 2 order, or click handlers attach to the wrong views.
        addTab(0, title_1, R.drawable.selector_tab1, IndexActivity.class, null);
        addTab(1, title_2, R.drawable.selector_tab2, ToolsActivity.class, null);
        addTab(2, title_3, R.drawable.selector_tab3, ProfileActivity.class, null);

        // Tab切换监听器
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // 去掉各个项中图片的选中状态
                initTabTextTitle();

                // UI同步
                int index = getTabHost().getCurrentTab();
                // Only indexes 0 to 2 have title views, so a fourth tab would get no highlight.
                if (index == 0)
                    tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                else if (index == 1)
                    tabTitle1.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                else if (index == 2)
                    tabTitle2.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
            }
        });

        // 默认为第一项
        tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
        // The first title is colored beforehand because setCurrentTab(0) on the already-current
        // tab 0 causes no change. With "tab" set to 2, the listener fires, resets all three titles
        // and colors only tabTitle2.
        tabHost.setCurrentTab(getIntent().getIntExtra("tab", 0));

        // 删除底部的分割线
        View iv = tabHost.findViewById(android.R.id.content);
        if (iv != null && iv instanceof FrameLayout) {
            FrameLayout fl = (FrameLayout) iv;
            if (fl.getChildCount() > 1)
                fl.getChildAt(1).setVisibility(View.GONE);
        }

        //=====引导页================================================

        //guide page
        banner = (BGABanner) this.findViewById(R.id.banner_guide_content);

        // "oldVersionCode" is written only when the last guide page is clicked. If the stored code
        // is 5 and the installed one is 5, the banner is hidden; after an upgrade to 6 it shows
        // again.
        int oldCode = RxSPTool.getInt(MainActivity.this, "oldVersionCode");
        int versionCode = RxAppTool.getAppVersionCode(MainActivity.this);

        if (versionCode <= oldCode) {
            banner.setVisibility(View.GONE);
        }

        BGALocalImageSize localImageSize = new BGALocalImageSize(RxDeviceTool.getScreenWidth(MainActivity.this), RxDeviceTool.getScreenHeight (MainActivity.this), 320, 640);

        // 设置数据源
        banner.setData(localImageSize, ImageView.ScaleType.FIT_XY, R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, R.drawable.guide5,R.drawable
                .guide6);

        banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {

                Log.d("BGABanner", "onBannerItemClick " + "点击了" + position);
                // With the six guide images, clicking positions 0 to 4 moves one page forward.
                // Clicking position 5 saves the current version code and hides the banner.
                if (position < banner.getItemCount() - 1) {
                    banner.setCurrentItem(position + 1);
                } else {

                    RxSPTool.putInt(MainActivity.this, "oldVersionCode", RxAppTool.getAppVersionCode(MainActivity.this));

                    banner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds one tab and captures its title view by type. Extras come from bundler, skipping
     * entries whose key or value is empty, but all three calls here pass null, so no extras are
     * added.
     */
    private void addTab(final int type, String indicator, final int iconResId, Class<?> clazz, HashMap<String, String> bundler) {

        Intent intent = new Intent(this, clazz);
        if (bundler != null) {
            for (String key : bundler.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(bundler.get(key)))
                    intent.putExtra(key, bundler.get(key));
            }
        }

        // The indicator text is also the tab tag, so the tabId passed to onTabChanged is the title
        // string. The listener therefore reads getCurrentTab instead.
        TabHost.TabSpec spec = tabHost.newTabSpec(indicator);
        View tabIndicator = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_main_subtab, null);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.ivTabIcon);
        icon.setImageResource(iconResId);
        if (type == 0) {
            tabTitle0 = (TextView) tabIndicator.findViewById(R.id.ivTabTitle);
            tabTitle0.setText(indicator);
        } else if (type == 1) {
            tabTitle1 = (TextView) tabIndicator.findViewById(R.id.ivTabTitle);
            tabTitle1.setText(indicator);
        } else if (type == 2) {
            tabTitle2 = (TextView) tabIndicator.findViewById(R.id.ivTabTitle);
            tabTitle2.setText(indicator);
        }
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);

        // The tab view's click is replaced with an explicit setCurrentTab(type). This is why type
        // must match the child index.
        tabHost.getTabWidget().getChildTabViewAt(type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTab(type);
            }
        });
    }


    /**
     * Puts all three titles back to the normal color. It dereferences all three fields, so it must
     * run only after the three addTab calls.
     */
    private void initTabTextTitle() {

        tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
        tabTitle1.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
        tabTitle2.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // A new intent without the extra defaults to 0 and switches to the first tab.
        int tab = intent.getIntExtra("tab", 0);
        if (null != tabHost) {
            tabHost.setCurrentTab(tab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //版本更新
        UpdateBuilder.create().check();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
