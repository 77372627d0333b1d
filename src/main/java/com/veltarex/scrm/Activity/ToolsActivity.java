/*
 * Shows the toolkit menus from HomeModel's home data in a four-column grid, each section title
 * followed by its entries, both ordered by sort_no. If the home data is not loaded, it clears the
 * stored login and restarts SplashActivity instead. Each resume and each pull-to-refresh asks
 * HomeModel for fresh data, and the HOME reply rebuilds the grid through loadTools. A tap on a
 * cell either opens the QR scanner with a request code picked from the menu URL or opens the URL
 * in WebViewActivity. An EventBus message 3 starts an update check.
 */
package com.veltarex.scrm.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.veltarex.scrm.Adapter.GridTitleAdapter;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.TOOLKIT_MENU;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.Utils.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

public class ToolsActivity extends BaseActivity implements BusinessResponse,
		View.OnClickListener, IXListViewListener, GridTitleAdapter.OnClickListener {

	private static final int REQUEST_CODE = 8;

	private USER mUser;

	private TextView mTitle;

	private ImageView toqrcode;

	private FrameLayout tomessage;

	private TextView unread_message_num;

	private UserModel mUserModel;

	private HomeModel mHomeModel;

	// 实用工具
	private ArrayList<TOOLKIT_MENU> toolkit_menus = new ArrayList<TOOLKIT_MENU>();
	/**
	 * Flattened list shown by the grid. loadTools clears and refills this same object, the one
	 * handed to GridTitleAdapter, so notifyDataSetChanged is enough after a rebuild.
	 */
	private ArrayList<TOOLKIT_MENU> toolkits = new ArrayList<>();

	private GridTitleAdapter gridTitleAdapter;
	private RecyclerView recyclerView;

	private Handler handler = new Handler();
	private SwipeRefreshLayout swipeLayout;

	private Dialog mDialog;

	private SharedPreferences mShared;

	private SharedPreferences.Editor mEditor;

	private File mFileDir;

	private File mFile;

	private File mFileZoomDir;

	private String mImagePath;

	private String mFileName = "";

	private final int REQUEST_CAMERA = 1;// 来自相机的图片

	private final int REQUEST_PHOTO = 2;// 来自相册图片选择
	private final int REQUEST_PHOTOZOOM = 3;// 裁剪完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tools);

		mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);

		mEditor = mShared.edit();

		this.toqrcode = (ImageView) findViewById(R.id.toqrcode);

		this.mTitle = (TextView) findViewById(R.id.top_view_title);

		mTitle.setText("实用工具");

		this.tomessage = (FrameLayout) findViewById(R.id.tomessage);

		tomessage.setOnClickListener(this);

		this.unread_message_num = (TextView) findViewById(R.id.unread_message_num);

		this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		this.mUserModel = UserModel.getInstance(this);

		this.mHomeModel = HomeModel.getInstance(this);

		// The grid cannot be built without toolkit_menus, so the login is wiped from preferences
		// and SESSION and the user goes back through the splash. isClick is cleared so the
		// splash's toMain can run again.
		if (mHomeModel.home_data == null
				|| mHomeModel.home_data.toolkit_menus == null) {
			mEditor.putBoolean("isLogin", false);
			mEditor.remove("user");
			mEditor.putString("uid", "");
			mEditor.putString("token", "");

			mEditor.commit();

			SESSION.getInstance().uid = mShared.getString("uid", "");
			SESSION.getInstance().token = mShared.getString("token", "");

			SplashActivity.isClick = false;

			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return ;
		}

		// Listeners are added only after the home data check, so an activity that bailed out above
		// never registers with the models.
		this.mUserModel.addResponseListener(this);

		this.mHomeModel.addResponseListener(this);

		loadTools();

		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

		recyclerView.setLayoutManager(gridLayoutManager);

		gridTitleAdapter = new GridTitleAdapter(this, toolkits, this);

		recyclerView.setAdapter(gridTitleAdapter);

		swipeLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipeLayout);

		swipeLayout.setColorSchemeResources(
				android.R.color.holo_orange_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_orange_light);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The spinner stops after 500 ms, before the data request; the grid
						// updates later, when the HOME reply reaches OnMessageResponse.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeLayout.setRefreshing(false);

								mHomeModel.data();

							}
						}, 500);
					}
				});

		toqrcode.setOnClickListener(this);

		tomessage.setOnClickListener(this);

		if (EventBus.getDefault().isregister(this) == false) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume. The version is requested only while HomeModel has none, and
		// home data is requested on every resume.
		loadData();

		if (mHomeModel.version == null)
			this.mHomeModel.version();

		this.mHomeModel.data();

		super.onResume();
	}

	@Override
	public int getStatusBarColor() {
		return Color.WHITE;
	}

	/**
	 * The badge is shown for any positive unread count and hidden for zero or less; its text is
	 * not set here.
	 */
	protected void loadData() {
		this.mUser = mUserModel.user;
		// 未读消息
		int number = MessageModel.getUnreadMessageNum();
		if (number > 0 && number < 100) {
			unread_message_num.setVisibility(View.VISIBLE);
		} else if (number > 99) {
			unread_message_num.setVisibility(View.VISIBLE);
		} else {
			unread_message_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: top menus A (sort_no 2, children x with 3 and y with 1) and B (sort_no 1, no
	 * children) give B, A, y, x. Each top menu is flagged isTitle before being added as a header.
	 * Children are sorted in place, so HomeModel's own lists are reordered too.
	 */
	protected void loadTools() {
		toolkit_menus.clear();
		toolkit_menus.addAll(mHomeModel.home_data.toolkit_menus);
		// Ascending by sort_no. Equal values compare as 0, and since Collections.sort is stable,
		// they keep their incoming order.
		Collections.sort(toolkit_menus, new Comparator<TOOLKIT_MENU>() {
			@Override
			public int compare(TOOLKIT_MENU a, TOOLKIT_MENU b) {// 排序
				if (a.sort_no > b.sort_no) {
					return 1;
				} else if (a.sort_no == b.sort_no) {
					if (a.sort_no > b.sort_no) {
						return 1;
					} else if (a.sort_no == b.sort_no) {
						return 0;
					}
				}
				return -1;
			}
		});
		// 遍历二级菜单
		toolkits.clear();
		if (toolkit_menus != null) {
			for (TOOLKIT_MENU menu1 : toolkit_menus) {// 循环一栏菜单

				menu1.isTitle = true;// 具有标题的标志

				toolkits.add(menu1);// 标题栏

				if (menu1.menus != null) {
					Collections.sort(menu1.menus,
							new Comparator<TOOLKIT_MENU>() {
								@Override
								public int compare(TOOLKIT_MENU a,
												   TOOLKIT_MENU b) {// 排序
									if (a.sort_no > b.sort_no) {
										return 1;
									} else if (a.sort_no == b.sort_no) {
										return 0;
									}
									return -1;
								}
							});
					toolkits.addAll(menu1.menus);
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only HOME replies matter here; the list is rebuilt from the updated home_data and
		// redrawn.
		if (url.contains(ApiInterface.HOME)) {
			loadTools();

			gridTitleAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		// Both header buttons are wired in onCreate. The scanner opens with request code 1001, the
		// same code the scan menu entries use.
		switch (v.getId()) {
		case R.id.tomessage:
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.toqrcode:
			PermissionUtil.openScan(this, 1001, false, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mHomeModel.removeResponseListener(this);
		mUserModel.removeResponseListener(this);

		EventBus.getDefault().unregister(this);// 反注册EventBus
		super.onDestroy();
	}

	/**
	 * Message what == 3 starts an update check through the update library; other codes are
	 * ignored.
	 */
	public void onEvent(Object event) {

		Message message = (Message) event;

		if (message.what == 3) {
			UpdateBuilder.create().check();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * position indexes the flattened toolkits list, so header rows are clickable too and route by
	 * their own url. An out-of-range position does nothing, and so does a tap while offline
	 * (network code 0), apart from a toast.
	 */
	@Override
	public void onClick(int position) {

		if (toolkits != null && toolkits.size() > position) {
			TOOLKIT_MENU toolkit_menu = toolkits.get(position);

			if (ZalteZaApp.getInstance().getNetwork() == 0) {
				ToastView mToastView = new ToastView(this, "网络连接不可用，请稍候重试");
				mToastView.setGravity(Gravity.CENTER, 0, 0);
				mToastView.show();
				return;
			}

			// Routing is by substring or prefix of url: the verify and scan pages open the scanner
			// with code 1001, scancode with 1005 and scanlogin with 1004. A null or any other url
			// goes to the web view with the menu's JSON, which is left out if toJson throws.
			if (toolkit_menu.url != null
					&& (toolkit_menu.url
					.contains("mmalls/scancodeverify.html") || toolkit_menu.url
					.contains("veltarex://scan.html"))) {
				PermissionUtil.openScan(this, 1001, false, false);
			} else if (toolkit_menu.url != null
					&& toolkit_menu.url.startsWith("veltarex://scancode.html")) {
				PermissionUtil.openScan(this, 1005, false, false);
			} else if (toolkit_menu.url != null
					&& toolkit_menu.url.startsWith("veltarex://scanlogin.html")) {
				PermissionUtil.openScan(this, 1004, false, false);
			} else {
				Intent i = new Intent(this, WebViewActivity.class);

				i.putExtra("weburl",
						toolkit_menu.url);

				try {
					i.putExtra("menu", toolkit_menu.toJson().toString());
				} catch (JSONException e) {
				}

				startActivity(i);
			}
		}
	}

	/**
	 * Pull-to-refresh goes through the SwipeRefreshLayout listener set in onCreate, so these list
	 * callbacks do nothing.
	 */
	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}
}
