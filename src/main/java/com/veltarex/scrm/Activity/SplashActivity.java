/*
 * Runs the launch screen. A user who is not logged in is sent to the guide or sign-in screen. For
 * a logged-in user, the session is restored from the "user_info" preferences and HomeModel is
 * asked for both the ad and the home data. The HOME reply schedules loadRunnable so the splash
 * lasts at least T1; loadRunnable then shows the ad with a countdown if an ad download finished
 * this session, or leaves at once. The AD reply stores the new image URL and starts a background
 * download when the cached file is stale, and onEvent records the saved file path. Every exit goes
 * through toMain, whose static isClick flag lets MainActivity start only once.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.ImageUtil;
import com.ZalteZa.Utils.LogUtil;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.bumptech.glide.Glide;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.umeng.analytics.MobclickAgent;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.Utils.FileDownloadHelper;
import com.veltarex.scrm.Utils.LogUtils;
import com.veltarex.scrm.Utils.MyRefreshListener;
import com.veltarex.scrm.Utils.StatusBarUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements BusinessResponse {

	/**
	 * Static guard shared by toMain and the ad click: once it is true, toMain does nothing.
	 * onResume clears it, and ToolsActivity clears it before restarting this screen.
	 */
	public static boolean isClick = false;

	private ImageView splash;

	private TextView tomain_button;

	private SharedPreferences mShared;

	private SharedPreferences.Editor mEditor;

	private HomeModel homeModel;

	/**
	 * Countdown tick: timeRunnable runs once per T milliseconds.
	 */
	private static int T = 1000;// 毫秒
	/**
	 * Minimum time from loadAD to loadRunnable; a HOME reply that arrives earlier is held back for
	 * the rest of this time.
	 */
	private static int T1 = 3 * 1000;

	/**
	 * Delay after loadRunnable shows the ad before showRunnable forces toMain, a backstop to the
	 * countdown.
	 */
	private static int T2 = 3 * 1000;

	/**
	 * Seconds left on the skip button; timeRunnable counts it down to zero and loadAD resets it to
	 * 3.
	 */
	private int s = 3;

	private long startTime = 0;

	/**
	 * Stamped by onEvent when a downloaded ad file is reported; any value above zero tells
	 * loadRunnable an ad is ready to show.
	 */
	private long adEndTime = 0;

	private long homeEndTime = 0;

	/**
	 * Carries loadRunnable and showRunnable, while handlerToMain carries only the countdown;
	 * onDestroy clears both.
	 */
	Handler handler = new Handler();

	Handler handlerToMain = new Handler();

	Runnable loadRunnable = new Runnable() {

		@Override

		public void run() {

			// adEndTime stays 0 unless onEvent saw a finished download, so without a fresh
			// download the user goes straight to the main screen after the minimum wait.
			if (adEndTime > 0) {
				LogUtils.d("SplashActivity loadRunnable adEndTime>0");

				Bitmap bitmap = ImageUtil.getDiskBitmap(mShared.getString(
						"ad_img_file_path", ""));
				if (bitmap != null) {
					splash.setImageBitmap(bitmap);

					tomain_button.setVisibility(View.VISIBLE);
				}

				// 如果广告加载时间快的话，广告显示快完才进主页了。

				LogUtils.d("SplashActivity loadRunnable timeRunnable");

				tomain_button.setText("跳过(" + s + "S)");

				// Two exits race here: the countdown reaches zero after three ticks, and
				// showRunnable fires after T2. toMain's isClick guard turns whichever comes second
				// into a no-op.
				handlerToMain.postDelayed(timeRunnable, T);

				handler.postDelayed(showRunnable, T2);
			} else {
				LogUtils.d("SplashActivity loadRunnable toMain");

				toMain();
			}
		}

	};

	Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {

			LogUtil.output("跳过(" + s + "S)");

			// With s = 3 the ticks go 3 to 2, 2 to 1 and 1 to 0, so the third tick, about 3 s in,
			// opens the main screen.
			s--;

			if (s > 0) {
				tomain_button.setText("跳过(" + s + "S)");
				handlerToMain.postDelayed(timeRunnable, T);
			} else {
				tomain_button.setText("跳过");

				toMain();
			}
		}
	};

	Runnable showRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtils.d("SplashActivity showRunnable toMain");

			toMain();
		}
	};

	/**
	 * Runs on its own thread, started from OnMessageResponse. The file name is the current time in
	 * milliseconds, so each download gets a new name.
	 */
	Runnable downRunnable = new Runnable() {

		@Override
		public void run() {

			LogUtils.d("SplashActivity downRunnable");

			FileDownloadHelper helper = new FileDownloadHelper(
					ZalteZaApp.getInstance());

			String url = mShared.getString("ad_img_url", "");

			String name = new Date().getTime() + ".png";

			helper.savePicture(name, url);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		StatusBarUtil.setStatusBarDarkTheme(this, true);
		StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.white));

		splash = (ImageView) findViewById(R.id.splash);

		tomain_button = (TextView) findViewById(R.id.tomain_button);

		mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);

		mEditor = mShared.edit();

		// A launch that only brings an existing task to the front closes this extra splash at
		// once, before any listener or request is set up.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();

			return;
		}
		homeModel = HomeModel.getInstance(this);

		homeModel.removeResponseListener();

		homeModel.addResponseListener(this);

		if (EventBus.getDefault().isregister(this) == false) {
			EventBus.getDefault().register(this);
		}

		splash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (homeModel.ad != null
						&& !TextUtils.isEmpty(homeModel.ad.click_url)
						&& homeModel.ad.click_url.startsWith("http")
						&& homeModel.ad.click_url.length() > "http://".length()) {
					Intent i = new Intent(SplashActivity.this,
							WebViewActivity.class);

					i.putExtra("weburl", homeModel.ad.click_url);

					i.putExtra("user_ad", "user_ad");

					// Setting isClick before leaving stops any pending timer or reply from also
					// opening MainActivity through toMain.
					isClick = true;

					startActivity(i);

					SplashActivity.this.finish();

				}
			}
		});

		tomain_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toMain();
			}
		});

		LogUtils.d("SplashActivity onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		isClick = false;

		// Logged in: uid, token and the user JSON come back from preferences. A malformed "user"
		// string throws JSONException, which is swallowed, so the ad flow still starts.
		if (UserModel.getInstance(this).isLogin()) {
			SESSION.getInstance().uid = mShared.getString("uid", "");

			SESSION.getInstance().token = mShared.getString("token", "");

			UserModel.user = new USER();

			try {
				UserModel.user.fromJson(new JSONObject(mShared.getString(
						"user", "")));

				// Only a user whose JSON carried push_data is registered and signed in to the
				// Umeng analytics profile.
				if (UserModel.user != null && UserModel.user.push_data != null) {
					UserModel.user.reg();

					MobclickAgent.onProfileSignIn(UserModel.user.user_id);
				}
			} catch (JSONException e) {
			}
			LogUtils.d("SplashActivity onResume 已登录 加载广告");

			loadAD();
		} else {
			LogUtils.d("SplashActivity onResume 跳转登录");

			UserModel.getInstance(this).logout();

			// 首次运行先看引导页
			Intent signin_intent = new Intent(this, mShared.getBoolean("isFirstRunLead", true)
					? LeadActivity.class : SigninActivity.class);

			// The guide screen opens while "isFirstRunLead" is unset or true; otherwise sign-in
			// opens.
			startActivityForResult(signin_intent, 1);

			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		}
	}

	/**
	 * Fires both requests first, then shows the cached ad at once, if there is one, with the
	 * countdown running. That countdown can call toMain before the HOME reply arrives.
	 */
	private void loadAD() {

		startTime = new Date().getTime();

		homeModel.ad();

		homeModel.data();

		Bitmap bitmap = ImageUtil.getDiskBitmap(mShared.getString(
				"ad_img_file_path", ""));
		if (bitmap != null) {
			LogUtils.d("SplashActivity loadAD 显示本地广告图片");

			splash.setImageBitmap(bitmap);

			tomain_button.setText("跳过(" + s + "S)");

			handlerToMain.postDelayed(timeRunnable, T);
		} else {
			tomain_button.setText("跳过");
		}

		// The reset comes after the button text is set, so the label shows whatever s held before
		// this call.
		s = 3;

		tomain_button.setVisibility(View.VISIBLE);

	}

	/**
	 * Single way out to MainActivity: it detaches from HomeModel so later replies are not
	 * delivered here, then finishes the splash.
	 */
	private void toMain() {
		if (isClick) {
			return;
		}

		isClick = true;

		Intent main_intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(main_intent);

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		homeModel.removeResponseListener(SplashActivity.this);

		MyRefreshListener.getInstance().onNotity();

		finish();
	}

	/**
	 * A null body from either request skips the ad and goes to the main screen.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (jo == null) {
			LogUtils.d("SplashActivity OnMessageResponse 请求失败 toMain");

			toMain();

			return;
		}
		if (url.contains(ApiInterface.AD)) {

			LogUtils.d("SplashActivity ApiInterface.AD");

			// The old URL is read before the new one is saved. The image loaded into splash below
			// comes from that earlier URL, and the comparison further down decides whether a
			// download is needed.
			String image_url = mShared.getString("ad_img_url", "");

			mEditor.putString("ad_img_url", homeModel.ad.image_url);

			mEditor.commit();

			Glide.with(this).load(image_url).into(splash);

			String image_file_path = mShared.getString("ad_img_file_path", "");

			// Downloads when the URL changed, when no file path is saved, or when the saved file
			// no longer decodes to a bitmap.
			if (!image_url.equals(homeModel.ad.image_url)
					|| TextUtils.isEmpty(image_file_path)
					|| ImageUtil.getDiskBitmap(image_file_path) == null) {

				// 如果下载图片有失败可能硬盘不足，可是这个不判断
				// 或者地址没有
				new Thread(downRunnable).start();

			}
		} else if (url.contains(ApiInterface.HOME)) {

			LogUtils.d("SplashActivity ApiInterface.HOME");

			homeEndTime = new Date().getTime();

			// Example: HOME replies 1200 ms after loadAD, so loadRunnable is posted 3000 - 1200 =
			// 1800 ms later; a reply at 3500 ms goes to the main screen directly.
			long times = homeEndTime - startTime;

			if (times < T1) {
				LogUtils.d("SplashActivity ApiInterface.HOME 执行loadRunnable");

				handler.postDelayed(loadRunnable, T1 - times);
			} else {
				LogUtils.d("SplashActivity ApiInterface.HOME toMain");

				toMain();
			}

		}
	}

	/**
	 * The sign-in result is not read here; login is judged again when onResume runs after the
	 * return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		// Pending timers and HomeModel replies would open MainActivity after the user left. The
		// EventBus registration stays: an ad download still running reports its file through it.
		handler.removeCallbacksAndMessages(null);
		handlerToMain.removeCallbacksAndMessages(null);
		if (homeModel != null) {
			homeModel.removeResponseListener(this);
		}
		super.onDestroy();
	}

	private boolean isExit = false;

	Handler exitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * A first Back press shows a toast and arms isExit for 3000 ms through exitHandler; a second
	 * press within that window finishes. Returning false lets the system also handle that second
	 * press and any other key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				ToastView toast = new ToastView(getApplicationContext(),
						getString(R.string.exit_again));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitHandler.sendEmptyMessageDelayed(0, 3000);
				return true;
			} else {
				finish();
			}
		}

		return false;
	}

	/**
	 * Message what == 2 carries the saved ad file path. It becomes the cached path for later
	 * launches and sets adEndTime for loadRunnable.
	 */
	public void onEvent(Object event) {
		Message message = (Message) event;

		if (message.what == 2) {
			mEditor.putString("ad_img_file_path", message.obj.toString());

			mEditor.commit();

			adEndTime = new Date().getTime();

		}

	}
}
