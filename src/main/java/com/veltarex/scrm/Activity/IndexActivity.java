/*
 * Runs the home screen for a logged-in user and sends a logged-out user to SigninActivity. On
 * create, it builds a list header holding a banner, a statistics pager, a menu grid and a tips
 * marquee, plus a popup for switching stores. It then requests home data, AI tips and messages.
 * The shared models report back through OnMessageResponse, which picks the section to refresh by
 * the request URL. The swipe gesture, the MyRefreshListener callbacks and a store change all
 * trigger the same requests again. Push extras and a stored "message_url" preference open either a
 * web page or an app scheme through openWebView.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BaseFragmentActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ExpandableHeightGridView;
import com.ZalteZa.view.ToastView;
import com.external.activeandroid.util.Log;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.external.xbanner.XBanner;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.socialize.UMShareAPI;
import com.veltarex.scrm.Adapter.MainListAdapter;
import com.veltarex.scrm.Fragment.StatisticsFragment;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.AiResponse;
import com.veltarex.scrm.Protocol.bean.BANNER;
import com.veltarex.scrm.Protocol.bean.HOME_MENU;
import com.veltarex.scrm.Protocol.bean.MANAGE_STORE;
import com.veltarex.scrm.Protocol.bean.STATISTICS;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.MyRefreshListener;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.View.DWPOPView;
import com.veltarex.scrm.push.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

/**
 * The activity is its own listener for clicks, model responses, list refresh, banner image loading
 * and the MyRefreshListener callback; each of these is registered in onCreate.
 */
public class IndexActivity extends BaseFragmentActivity implements View.OnClickListener, BusinessResponse, IXListViewListener, XBanner.XBannerAdapter
        , MyRefreshListener.Listener{
    static final String PERMISSION[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET
    };

    /**
     * Obtained through HomeModel.getInstance, so the same instance and its cached home_data
     * persist beyond this activity; the statistics adapter and several callbacks read home_data
     * from it directly.
     */
    private HomeModel homeModel;
    private MessageModel messageModel;
    /**
     * The "user_info" preferences file; its "message_url" key holds a pending link that
     * openWebView consumes and then removes.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private IconGridAdapter iconGridAdapter;
    private ExpandableHeightGridView menuGridView;
    private ListView list;
    private ListView index_listview;
    private TextView home_title;
    private LinearLayout ll_marquee;
    private TextView marqueeMore;
    private MarqueeView<AiResponse.AiItem> marqueeView;
    private FrameLayout tomessage;
    private TextView unread_message_num;
    private LinearLayout home_title_ll;
    private ImageView arrow;
    private ImageView toqrcode;
    /**
     * The header is inflated on its own and added to index_listview, so its children are found
     * through headView rather than the activity's findViewById.
     */
    private View headView;

    /**
     * Set only when external storage is mounted; otherwise it stays null.
     */
    public String sdDir;
    private LinearLayout addview;
    private MainListAdapter adapter;
    /**
     * The store-switch popup; it hosts addview, the inflated list of managed stores.
     */
    private DWPOPView popview;
    private UserModel mUserModel;
    private XBanner mXBanner;
    private ViewPager pager;
    private TabLayout tab_layout_id;
    private StatisticsAdapter statisticsAdapter;

    /**
     * Holds one StatisticsFragment per STATISTICS entry in homeModel.home_data. Each fragment gets
     * its entry serialised as JSON under the "statistics" argument. The constructor reads
     * homeModel, so homeModel must be assigned before the adapter is built, as onCreate does.
     */
    class StatisticsAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragmentList;
        private FragmentManager mFragmentManager;

        public StatisticsAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentList = new ArrayList<Fragment>();

            // With no home data or no statistics, the list stays empty and getCount returns 0, so
            // the pager shows no pages.
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                int pagerCount = homeModel.home_data.statistics.size();

                for (int i = 0; i < pagerCount; i++) {
                    STATISTICS statistics = homeModel.home_data.statistics.get(i);

                    StatisticsFragment fragment = new StatisticsFragment();
                    Bundle data = new Bundle();
                    // If toJson throws, the fragment still gets a bundle, but without the
                    // "statistics" key.
                    try {
                        data.putString("statistics", statistics.toJson().toString());
                    } catch (JSONException ex) {

                    }
                    fragment.setArguments(data);

                    mFragmentList.add(fragment);
                }
            }

            // Here the argument and mFragmentList are the same list, so setFragments queues
            // removal of the fragments just built and then keeps that same list.
            setFragments(mFragmentList);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment instead of creating one, so the pager shows exactly
            // the fragments held in mFragmentList.
            return mFragmentList.get(position);
        }

        /**
         * Builds a fresh set of fragments from the current statistics and swaps them in. When
         * home_data or statistics is null, nothing changes and the old fragments remain.
         */
        public void updateData() {
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

                int pagerCount = homeModel.home_data.statistics.size();

                for (int i = 0; i < pagerCount; i++) {
                    STATISTICS statistics = homeModel.home_data.statistics.get(i);

                    StatisticsFragment fragment = new StatisticsFragment();
                    Bundle data = new Bundle();
                    try {
                        data.putString("statistics", statistics.toJson().toString());
                    } catch (JSONException ex) {

                    }
                    fragment.setArguments(data);

                    fragmentList.add(fragment);
                }

                setFragments(fragmentList);
            }
        }

        /**
         * Removes every fragment of the current list in one transaction. commitAllowingStateLoss
         * lets this run even after the activity state is saved. executePendingTransactions
         * finishes the removal before the new list is stored and notifyDataSetChanged makes the
         * pager ask for pages again.
         */
        private void setFragments(ArrayList<Fragment> fragments) {
            if (mFragmentList != null) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                for (Fragment f : mFragmentList) {
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            }
            mFragmentList = fragments;
            notifyDataSetChanged();
        }

        /**
         * For the View-typed overload, returns the stored fragment for that position without
         * touching the fragment manager.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            return mFragmentList.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the tab_name of the matching statistics entry; getCount is non-zero
            // only when home_data and statistics exist, so this lookup has data to read.
            return homeModel.home_data.statistics.get(position).tab_name;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * The count is read live from homeModel rather than from mFragmentList, so it follows the
         * latest statistics list.
         */
        @Override
        public int getCount() {
            int pagerCount = 0;
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                pagerCount = homeModel.home_data.statistics.size();
            }
            return pagerCount;
        }

        /**
         * Reporting POSITION_NONE for every object makes notifyDataSetChanged drop and recreate
         * all pages, which is how swapped-in fragments become visible.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Any message clears isExit. onKeyDown sends one 3000 ms after the first back press, which
     * closes the double-press exit window. The swipe refresh also posts its delayed runnable
     * through this handler.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);

        // Registers this activity for the toNotify callback; onDestroy removes it again.
        MyRefreshListener.getInstance().setListener(this);

        mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = mShared.edit();

        homeModel = HomeModel.getInstance(this);
        homeModel.removeResponseListener();
        homeModel.addResponseListener(this);

        mUserModel = UserModel.getInstance(this);
        mUserModel.addResponseListener(this);

        messageModel = new MessageModel(this);
        messageModel.addResponseListener(this);

        // Only the logged-in branch creates the views. After the logged-out branch, fields such as
        // marqueeView and list stay null, which is why the lifecycle and response code checks
        // marqueeView before using it.
        if (UserModel.getInstance(this).isLogin()) {
            UpdateBuilder.create().check();
            toqrcode = (ImageView)findViewById(R.id.toqrcode);
            toqrcode.setOnClickListener(this);
            home_title_ll = (LinearLayout) findViewById(R.id.home_title_ll);
            home_title_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hidden popup opens only when the user manages more than one store. For
                    // example, with one store a tap does nothing. A visible popup is toggled
                    // closed by the same showanimation call.
                    if (popview.getVisibility() == View.GONE) {
                        if (UserModel.user != null && UserModel.user.manage_stores.size() > 1) {
                            popview.showanimation();
                        }
                    } else {
                        popview.showanimation();
                    }
                }
            });
            home_title = (TextView) findViewById(R.id.home_title);
            // Starts from store_name, then uses the name of any managed store whose id equals the
            // default store id. Both ids are compared as strings via concatenation, and if several
            // match, the last one wins.
            home_title.setText(mUserModel.user.store_name);
            for (MANAGE_STORE manage_store : mUserModel.user.manage_stores) {
                if ((UserModel.getDefault_store_id() + "").equals(manage_store.manage_store_id + "")) {
                    home_title.setText(manage_store.manage_store_name);
                }
            }
            arrow = (ImageView) findViewById(R.id.arrow);
            tomessage = (FrameLayout) findViewById(R.id.tomessage);
            tomessage.setOnClickListener(this);
            unread_message_num = (TextView) findViewById(R.id.unread_message_num);
            headView = LayoutInflater.from(this).inflate(R.layout.index_cell, null);
            ll_marquee = headView.findViewById(R.id.ll_marquee);
            marqueeView =  headView.findViewById(R.id.marqueeView);
            marqueeMore = headView.findViewById(R.id.marqueeMore);
            mXBanner= (XBanner) headView.findViewById(R.id.banner_viewpager);
            mXBanner.setPageChangeDuration(1000);
            mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, int position) {
                    // The position indexes the same banner list that addBannerView passed to
                    // setData. Only a non-empty URL starting with "http" opens in WebViewActivity;
                    // other banners do nothing on click.
                    BANNER item = homeModel.home_data.banners.get(position);
                    if (!TextUtils.isEmpty(item.click_url) && item.click_url.startsWith("http")) {
                        Intent intent = new Intent(IndexActivity.this, WebViewActivity.class);
                        intent.putExtra("weburl", item.click_url);
                        startActivity(intent);
                    }
                }
            });

            // When home_data is still null, this requests it instead; the banner is filled once
            // the response arrives.
            addBannerView();
            pager = (ViewPager)headView.findViewById(R.id.pager);
            tab_layout_id = (TabLayout)headView.findViewById(R.id.tab_layout_id);
            statisticsAdapter = new StatisticsAdapter(getSupportFragmentManager());
            pager.setAdapter(statisticsAdapter);
            // The pager and tabs are hidden until there is at least one statistics entry;
            // OnMessageResponse repeats this decision after each home data load.
            if (homeModel.home_data == null || homeModel.home_data.statistics == null || homeModel.home_data.statistics.size() == 0) {
                pager.setVisibility(View.GONE);
                tab_layout_id.setVisibility(View.GONE);
            } else {
                tab_layout_id.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
            }
            // Tabs are created from the adapter's getPageTitle values.
            tab_layout_id.setupWithViewPager(pager);

            menuGridView = (ExpandableHeightGridView) headView.findViewById(R.id.menuGridView);
            // arrMenu is the same list object handed to IconGridAdapter, so OnMessageResponse
            // refreshes the grid just by replacing arrMenu's contents and notifying the adapter.
            if (homeModel.home_data != null && homeModel.home_data.home_menus != null) {
                arrMenu.addAll(homeModel.home_data.home_menus);
            }
            iconGridAdapter = new IconGridAdapter(this, arrMenu);
            menuGridView.setAdapter(iconGridAdapter);
            // Taps on menu cells are handled by the per-cell listener set in
            // IconGridAdapter.getView.
            menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            index_listview = (ListView) findViewById(R.id.index_listview);
            // The header is added before setAdapter, so the list shows the header even with a null
            // item adapter.
            index_listview.addHeaderView(headView);
            index_listview.setAdapter(null);

            popview = (DWPOPView) findViewById(R.id.popview);
            popview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popview.showanimation();
                }
            });

            addview = (LinearLayout) LinearLayout.inflate(this, R.layout.view_list, null);
            list = (ListView) addview.findViewById(R.id.list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps into UserModel.user.manage_stores, the list
                    // MainListAdapter was built from. The click saves the chosen store as default,
                    // then requests home data and AI tips again; their results return through
                    // OnMessageResponse.
                    MANAGE_STORE item = UserModel.user.manage_stores.get(position);
                    home_title.setText(item.manage_store_name);
                    popview.showanimation();
                    UserModel.user.setDefault_store_id(item.manage_store_id + "");
                    adapter.notifyDataSetChanged();
                    homeModel.data();
                    getAiHelperTips();
                }
            });

            adapter = new MainListAdapter(this, mUserModel.user.manage_stores);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            popview.setAdapterView(addview);

            // Probes the camera only when the saved sizes are incomplete; see
            // getCameraInformation.
            getCameraInformation();

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // mkdir creates only the last path level, under the external storage root.
                sdDir = Environment.getExternalStorageDirectory().toString() + "/kernalimage";
                File photoDir = new File(sdDir);
                if (!photoDir.exists()) {
                    photoDir.mkdir();
                }
            }

            registerMessageReceiver();

            // The isregister check keeps the activity from being registered twice with EventBus.
            if(!EventBus.getDefault().isregister(this)){
                EventBus.getDefault().register(this);
            }

            swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
            swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_orange_light, android.R.color.holo_orange_light,
                    android.R.color.holo_orange_light);

            // The spinner is cleared after 500 ms, at the same moment the home, AI tips and
            // message requests start, so it stops before their responses arrive.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    exitHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                            homeModel.data();
                            getAiHelperTips();
                            messageModel.getList();
                        }
                    }, 500);
                }
            });
            getAiHelperTips();
        } else {
            Intent intent = new Intent(IndexActivity.this, SigninActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * When an existing instance receives a new intent, it opens any pending message link.
     * openWebView removes the key, so the link opens once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String message_url = mShared.getString("message_url", "");
        if (!TextUtils.isEmpty(message_url)) {
            openWebView("", message_url);
        }
    }

    /**
     * Called through MyRefreshListener. The null checks cover a call that arrives before onCreate
     * has created the models.
     */
    @Override
    public void toNotify() {
        if (homeModel != null) {
            homeModel.data();
            getAiHelperTips();
        }
        if (messageModel != null) {
            messageModel.getList();
        }
    }

    /**
     * Stops the marquee before requesting new tips; the AI_HELPER branch of OnMessageResponse
     * restarts it with the new list.
     */
    private void getAiHelperTips() {
        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
        homeModel.ai_helper_tips();
    }

    SwipeRefreshLayout swipeLayout;

    /**
     * On API 23 and above with a target SDK of 23 or higher, uses the Activity permission check;
     * otherwise it uses PermissionChecker. If the package lookup fails, targetSdkVersion stays 0
     * and the PermissionChecker path is taken. The result is logged before being returned.
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = 0;
            try {
                final PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            result = PermissionChecker.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }

        Log.e("selfPermissionGranted:" + result);

        return result;
    }

    /**
     * Opens the default camera once, picks picture, preview and maximum-preview sizes, and saves
     * six ints to the "PlateService" preferences.
     */
    private void getCameraInformation() {
        // All six values must be non-zero to skip probing, so a partial set leads to a fresh
        // probe.
        if (readIntPreferences("PlateService", "picWidth") != 0 && readIntPreferences("PlateService", "picHeight") != 0
                && readIntPreferences("PlateService", "preWidth") != 0 && readIntPreferences("PlateService", "preHeight") != 0
                && readIntPreferences("PlateService", "preMaxWidth") != 0 && readIntPreferences("PlateService", "preMaxHeight") != 0)
            return;

        Camera camera = null;
        try {
            // Camera.open returns null on a device without a back-facing camera; in that case the
            // defaults of 2048x1536, 320x240 and 640x480 are saved unchanged.
            camera = Camera.open();
            int picWidth = 2048;
            int picHeight = 1536;
            int preWidth = 320;
            int preHeight = 240;
            int preMaxWidth = 640;
            int preMaxHeight = 480;
            if (null != camera) {
                boolean mbSupportedPic = false;
                Camera.Parameters campara = camera.getParameters();
                List<Camera.Size> sizes = campara.getSupportedPreviewSizes();
                int cntList = sizes.size();
                // A single supported size becomes the maximum preview. Otherwise the widest size
                // within 2048x1536 wins, and only if it is wider than 640. Example: for 1920x1080,
                // 1280x720 and 640x480 the result is 1920x1080; if no size exceeds 640 in width,
                // it stays 640x480.
                if (1 == cntList) {
                    Camera.Size cs = sizes.get(0);
                    preMaxWidth = cs.width;
                    preMaxHeight = cs.height;
                } else {
                    for (int i = 0; i < cntList; i++) {
                        Camera.Size cs = sizes.get(i);
                        if (cs.width <= 2048 && cs.height <= 1536) {
                            int pw = cs.width;
                            int ph = cs.height;
                            // Only width is compared; the height is taken from whichever size
                            // supplied the larger width.
                            if (preMaxWidth < pw) {
                                preMaxWidth = pw;
                                preMaxHeight = ph;
                            }
                        }
                    }
                }
                // The preview is 640x480 when the camera lists that exact size; otherwise it stays
                // 320x240.
                for (int i = 0; i < sizes.size(); ++i) {
                    if (sizes.get(i).width == 640 && sizes.get(i).height == 480) {
                        preWidth = 640;
                        preHeight = 480;
                        break;
                    }
                }
                if (preWidth == 0 || preHeight == 0) {
                    if (1 == sizes.size()) {
                        preWidth = sizes.get(0).width;
                        preHeight = sizes.get(0).height;
                    } else {
                        preWidth = sizes.get(sizes.size() / 2).width;
                        preHeight = sizes.get(sizes.size() / 2).height;
                    }
                }
                List<Camera.Size> sizesPic = campara.getSupportedPictureSizes();
                // 1280x960 ends the search at once; a 2048x1536 entry met after an earlier match ends it too
                for (int i = 0; i < sizesPic.size(); ++i) {
                    // Example: the list [1600x1200, 2048x1536] ends at the 2048 entry with
                    // 1600x1200, and [2048x1536, 1600x1200, 1280x960] ends with 1280x960. When
                    // none of the three sizes appears, 2048x1536 is kept.
                    if (sizesPic.get(i).width == 2048 && sizesPic.get(i).height == 1536) {
                        if (mbSupportedPic) {
                            break;
                        }
                        mbSupportedPic = true;
                        picWidth = 2048;
                        picHeight = 1536;
                    }
                    if (sizesPic.get(i).width == 1600 && sizesPic.get(i).height == 1200) {
                        mbSupportedPic = true;
                        picWidth = 1600;
                        picHeight = 1200;
                    }
                    if (sizesPic.get(i).width == 1280 && sizesPic.get(i).height == 960) {
                        picWidth = 1280;
                        picHeight = 960;
                        break;
                    }
                }
            }
            // Writing happens only after a probe without exceptions; if anything throws, nothing
            // is saved and the next launch probes again.
            writeIntPreferences("PlateService", "picWidth", picWidth);
            writeIntPreferences("PlateService", "picHeight", picHeight);
            writeIntPreferences("PlateService", "preWidth", preWidth);
            writeIntPreferences("PlateService", "preHeight", preHeight);
            writeIntPreferences("PlateService", "preMaxWidth", preMaxWidth);
            writeIntPreferences("PlateService", "preMaxHeight", preMaxHeight);
        } catch (Exception e) {
            if (null != camera) {
                try {
                    camera.release();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                camera = null;
            }
        } finally {
            if (null != camera) {
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing key reads as 0, which getCameraInformation treats as "not probed yet".
     */
    protected int readIntPreferences(String filename, String key) {
        SharedPreferences pref;
        pref = getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    /**
     * commit writes synchronously, so a later readIntPreferences sees the value; each of the six
     * values is committed separately.
     */
    protected void writeIntPreferences(String filename, String key, int value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to UMShareAPI so the share flow receives its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A public static flag that is true between onResume and onPause, readable by other
        // classes.
        IndexActivity.isForeground = true;
        if (UserModel.getInstance(this).isLogin()) {
            // Every resume reloads messages and the version check; home data is reloaded only when
            // it is missing.
            messageModel.getList();
            homeModel.version();
            // The arrow appears only with two or more stores, the same threshold the title tap
            // uses to open the popup.
            if (mUserModel.user.manage_stores.size() < 2) {
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.VISIBLE);
            }
            home_title = (TextView) findViewById(R.id.home_title);
            home_title.setText(mUserModel.user.store_name);
            for (MANAGE_STORE manage_store : mUserModel.user.manage_stores) {
                if ((UserModel.getDefault_store_id() + "").equals(manage_store.manage_store_id + "")) {
                    home_title.setText(manage_store.manage_store_name);
                }
            }

            // The store list adapter is rebuilt on each resume from the current manage_stores,
            // which keeps it aligned with the positions the popup's item click reads.
            adapter = new MainListAdapter(this, mUserModel.user.manage_stores);
            list.setAdapter(adapter);
            // Opens a pending push link on resume; an empty value is ignored by openWebView.
            String message_url = mShared.getString("message_url", "");
            openWebView("", message_url);

            // Cached home data is kept unless it or its banners are missing; otherwise the screen
            // refreshes only through the refresh paths.
            if (homeModel.home_data == null || homeModel.home_data.banners == null) {
                homeModel.data();
            }
        } else {
            Intent intent = new Intent(IndexActivity.this, SigninActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    private void init() {
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        IndexActivity.isForeground = false;
        super.onPause();
    }

    /**
     * The marquee flips only while the activity is started and stops again in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (marqueeView != null) {
            marqueeView.startFlipping();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
    }

    @Override
    protected void onDestroy() {
        // Response listeners are detached in every case, as onCreate registers them before the
        // isLogin() check.
        homeModel.removeResponseListener(this);
        messageModel.removeResponseListener(this);
        mUserModel.removeResponseListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if(EventBus.getDefault().isregister(this)){
            EventBus.getDefault().unregister(this);
        }
        MyRefreshListener.getInstance().remove(this);
        super.onDestroy();
    }

    private MessageReceiver mMessageReceiver;
    /**
     * The action and extra keys that MessageReceiver reads from a push broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static boolean isForeground = false;

    /**
     * Listens through the app's LocalBroadcastManager with a high-priority filter for
     * MESSAGE_RECEIVED_ACTION; onDestroy unregisters the receiver.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    if (extras != null) {
                        JSONObject extraJson = new JSONObject(extras);
                        if (extraJson.has("h5")) {
                            String h5_url = extraJson.getJSONObject("h5").getString("content_url");
                            if (!TextUtils.isEmpty(h5_url)) {
                                openWebView(message, h5_url);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void openWebView(String message, String weburl) {
        if (!TextUtils.isEmpty(weburl)) {
            mEditor.remove("message_url");
            mEditor.commit();
            if (weburl.startsWith("http://") || weburl.startsWith("https://")) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("weburl", weburl);
                startActivity(intent);
            } else if (weburl.startsWith("veltarex://")) {
                openUrlScheme(weburl);
            }
        }
    }

    /**
     * Branches are tested in order and the first match wins.
     */
    private void openUrlScheme(String url) {
        if (url.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.startsWith("veltarex://gologin.html")) {
            openLogin();
        } else if (url.contains("mmalls/login.html")) {
            openLogin();
        } else if (url.contains("scancode.html")) {
            openScanCode();
        } else if (url.startsWith("veltarex://scancpai.html")) {
            openScanCpai();
        } else if (url.startsWith("veltarex://scanvin")) {
            openScanVin();
        } else if (url.contains("mmalls/scancodeverify.html") || url.contains("veltarex://scan.html")) {
            openScan();
        } else if (url.startsWith("veltarex://scancode.html")) {
            openScanCode();
        } else if (url.startsWith("veltarex://scanlogin.html")) {
            openScanLogin();
        }
    }

    /**
     * Shared with IconGridAdapter; it is refilled from home_menus on each home data response.
     */
    private ArrayList<HOME_MENU> arrMenu = new ArrayList<HOME_MENU>();
    @Override
    public void onClick(View v) {
        // Dispatches on view id; only tomessage and toqrcode register this activity as their click
        // listener.
        switch (v.getId()) {
            case R.id.tomessage:
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.toqrcode:
                openScan();
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        if (url.contains(ApiInterface.HOME)) {

            // Clears the current page views before the adapter swaps in new fragments. When
            // statistics become empty, updateData is skipped but getCount drops to 0, so no pages
            // remain.
            pager.removeAllViews();
            if (homeModel.home_data.statistics == null ||homeModel.home_data.statistics.size() == 0) {
                pager.setVisibility(View.GONE);
                tab_layout_id.setVisibility(View.GONE);
            } else {
                tab_layout_id.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                tab_layout_id.setupWithViewPager(pager);
                statisticsAdapter.updateData();
            }

            statisticsAdapter.notifyDataSetChanged();

            arrMenu.clear();
            // Replaces the grid's data in place; see the note on arrMenu.
            arrMenu.addAll(homeModel.home_data.home_menus);
            iconGridAdapter.notifyDataSetChanged();
            if (mUserModel.user.manage_stores != null && mUserModel.user.manage_stores.size() >= 2) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }
            // Any positive unread count shows the badge view; the 1–99 and 100+ branches both only
            // make it visible, and its text is not set here.
            int unread_messages = MessageModel.getUnreadMessageNum();
            if (unread_messages > 0 && unread_messages < 100) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else if (unread_messages > 99) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else {
                unread_message_num.setVisibility(View.GONE);
            }

            addBannerView();
        } else if (url.contains(ApiInterface.MESSAGE)) {
            int unread_messages = MessageModel.getUnreadMessageNum();
            if (unread_messages > 0 && unread_messages < 100) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else if (unread_messages > 99) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else {
                unread_message_num.setVisibility(View.GONE);
            }
        } else if (url.contains(ApiInterface.AI_HELPER)) {
            if (marqueeView != null) {
                // The marquee appears only for a non-empty tip list. The click handler reads the
                // list from homeModel at click time, so the position matches the list most
                // recently passed to startWithList.
                if (homeModel.aiResponse != null && homeModel.aiResponse.ai_helper_tips != null
                        && homeModel.aiResponse.ai_helper_tips.list != null
                        && homeModel.aiResponse.ai_helper_tips.list.size() > 0) {
                    marqueeView.setVisibility(View.GONE);
                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, TextView textView) {
                            AiResponse.AiItem aiItem = homeModel.aiResponse.ai_helper_tips.list.get(position);
                            if (!TextUtils.isEmpty(aiItem.url)) {
                                WebViewActivity.openWebView(IndexActivity.this, aiItem.url);
                            }
                        }
                    });
                    marqueeView.startWithList(homeModel.aiResponse.ai_helper_tips.list);
                    marqueeView.setVisibility(View.VISIBLE);
                    marqueeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(homeModel.aiResponse.ai_helper_tips.more_url)) {
                                WebViewActivity.openWebView(IndexActivity.this, homeModel.aiResponse.ai_helper_tips.more_url);
                            }
                        }
                    });
                    ll_marquee.setVisibility(View.VISIBLE);
                } else {
                    ll_marquee.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives EventBus events after registration in onCreate; each event is cast to Message and
     * switched on its what field.
     */
    public void onEvent(Object event) {

        Message message = (Message) event;
        switch (message.what) {
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * The first back press shows a toast, sets isExit, and schedules its reset after 3000 ms. A
     * second press inside that window detaches the home and user listeners and finishes. Example:
     * presses at 0 s and 2 s exit; presses at 0 s and 4 s show the toast twice. Returning false
     * lets the system also handle the second back and all other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                ToastView toast = new ToastView(getApplicationContext(), getString(R.string.exit_again));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitHandler.sendEmptyMessageDelayed(0, 3000);
                return true;
            } else {
                homeModel.removeResponseListener(this);
                mUserModel.removeResponseListener(this);
                finish();
            }
        }
        return false;
    }

    @Override
    public void onLoadMore(int model) {

    }

    /**
     * Called by the list refresh interface; it issues the same three requests as the swipe
     * gesture, without its 500 ms delay.
     */
    @Override
    public void onRefresh(int model) {
        homeModel.data();
        messageModel.getList();
        getAiHelperTips();
    }

    /**
     * The banner gets one title per banner, in the same order as the banner list, and is hidden
     * when that list is empty or missing. With no home data loaded, a home data request is made
     * instead, and its "?no=30" response calls this method again.
     */
    public void addBannerView(){
        if (homeModel != null && homeModel.home_data != null && homeModel.home_data.banners != null) {
            List<String> banner_title = new ArrayList<>();
            for (int i = 0; i < homeModel.home_data.banners.size(); i++) {
                banner_title.add(homeModel.home_data.banners.get(i).title);
            }
            mXBanner.setData(homeModel.home_data.banners, banner_title);
            // Makes this activity the banner's image loader, so loadBanner is called for each
            // page.
            mXBanner.setmAdapter(this);

            if (homeModel.home_data.banners.isEmpty()) {
                mXBanner.setVisibility(View.GONE);
            } else {
                mXBanner.setVisibility(View.VISIBLE);
            }
        } else if (homeModel.home_data == null) {
            homeModel.data();
        } else {
            mXBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadBanner(XBanner banner, View view, int position) {
        BANNER bitem = homeModel.home_data.banners.get(position);
        GlideApp.with(this).asBitmap().load(bitem.image_url).centerCrop().into((ImageView) view);
    }

    /**
     * Keeps a reference to the list it was given, so clearing and refilling that list followed by
     * notifyDataSetChanged updates the grid.
     */
    public class IconGridAdapter extends BaseAdapter {
        private ArrayList<?> arrListItem = null;
        public IconGridAdapter(Context context, ArrayList<?> pArrayList) {
            arrListItem = pArrayList;
        }

        @Override
        public int getCount() {
            return arrListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridViewHolder holder = null;
            // A cell layout is inflated only when no recycled view is offered; its child views are
            // cached in the tag holder so later binds skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menu_icon_item, null);
                holder = new GridViewHolder();
                holder.ivItemIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
                holder.tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
                holder.ivReddot = (ImageView) convertView.findViewById(R.id.isreddot);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // The list is declared with a wildcard, but each element is cast to HOME_MENU here.
            final HOME_MENU item = (HOME_MENU) arrListItem.get(position);
            if (item != null) {
                holder.tvItemTitle.setText(item.title);
                final GridViewHolder viewHolder = holder;
                // Only a badge value of exactly 1 shows the red dot.
                if (item.badge == 1) {
                    viewHolder.ivReddot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivReddot.setVisibility(View.GONE);
                }
                GlideApp.with(IndexActivity.this).load(item.logo).placeholder(R.drawable.logo_login).error(R.drawable.logo_login).into(holder.ivItemIcon);
                // The listener is set again on each bind, so a recycled cell always acts on the
                // item it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A network value of 0 counts as offline: a toast is shown and the click
                        // stops, leaving the red dot unchanged.
                        if (ZalteZaApp.getInstance().getNetwork() == 0){
                            ToastView toast = new ToastView(IndexActivity.this, "网络连接不可用，请稍候重试");
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        // Only the view hides the dot; item.badge is left as it is, so a later
                        // bind of the same item can show the dot again.
                        viewHolder.ivReddot.setVisibility(View.GONE);
                        // Scan URLs open native scanners; any other URL opens WebViewActivity with
                        // the URL and the menu item as JSON under "menu". If toJson fails, only
                        // the "menu" extra is left out.
                        if (item.url != null && (item.url.contains("mmalls/scancodeverify.html") || item.url.contains("veltarex://scan.html"))) {
                            openScan();
                        } else if (item.url != null && item.url.startsWith("veltarex://scancode.html")) {
                            openScanCode();
                        } else if (item.url != null && item.url.startsWith("veltarex://scanlogin.html")) {
                            openScanLogin();
                        } else {
                            Intent intent = new Intent(IndexActivity.this, WebViewActivity.class);
                            intent.putExtra("weburl", item.url);
                            try {
                                intent.putExtra("menu", item.toJson().toString());
                            } catch (JSONException e) {

                            }
                            startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    public class GridViewHolder {
        ImageView ivItemIcon;
        ImageView ivItemTip;
        ImageView ivReddot;
        TextView tvItemTitle;
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Logs the user out before opening the sign-in screen with NEW_TASK and CLEAR_TOP.
     */
    public void openLogin() {
        UserModel.getInstance(this).logout();
        Intent intent = new Intent(IndexActivity.this, SigninActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Each scan entry point calls PermissionUtil.openScan the same way and differs only in the
     * code it passes, 1001 to 1005.
     */
    public void openScanCpai() {
        PermissionUtil.openScan(this, 1003, false, false);
    }

    public void openScanVin() {
        PermissionUtil.openScan(this, 1002, false, false);
    }

    public void openScan() {
        PermissionUtil.openScan(this, 1001, false, false);
    }

    public void openScanCode() {
        PermissionUtil.openScan(this, 1005, false, false);
    }

    public void openScanLogin() {
        PermissionUtil.openScan(this, 1004, false, false);
    }
}
