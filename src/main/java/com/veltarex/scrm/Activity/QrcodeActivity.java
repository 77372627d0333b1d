package com.veltarex.scrm.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.RecogService;
import com.veltarex.scrm.Adapter.CarOwnerAdapter;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.StatusBarUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeActivity extends MemoryCameraActivity implements View.OnClickListener,
		IXListViewListener,BusinessResponse, MemoryCameraActivity.LoadDataResponse {
	private ImageButton take_pic, qrcode, back_btn;
	private FrameLayout flInputCar;
	private ImageView flash_btn, back;
	private CarOwnerAdapter carOwnerAdapter;
	private XListView car_owner_list;
	private HomeModel homeModel;
	/**
	 * Progress dialog created by loadData and dismissed when the owner-info page finishes; it
	 * stays null until the first loadData call.
	 */
	MyProgressDialog pro;


	private String cpai;
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;
	private EditText input_par;

	private LinearLayout toScanVin;

	public static void startActivity(Context context) {
		// Sets the recognition mode flag on RecogService before launching, so callers should use
		// this method rather than a bare Intent.
		RecogService.recogModel = true;
		Intent intent = new Intent(context, QrcodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("camera", true);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Status bar styling is applied here by hand: translucent, with light icons on the black
		// title colour.
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		StatusBarUtil.setStatusBarDarkTheme(this, false);
		StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));

		shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// One editor is kept for the activity's life; every write below is followed by commit(),
		// which saves synchronously.
		editor = shared.edit();

		back_btn = (ImageButton) this.findViewById(R.id.back_camera);
		flash_btn = (ImageView) this.findViewById(R.id.flash_camera);
		qrcode = (ImageButton) this.findViewById(R.id.qrcode);
		input_par = (EditText) this.findViewById(R.id.input_par);
		toScanVin = findViewById(R.id.toScanVin);

		toScanVin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to VIN scanning and finishes this screen; overridePendingTransition(0,
				// 0) removes the transition animation.
				VinActivity.startActivity(QrcodeActivity.this);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		input_par.setOnKeyListener(new View.OnKeyListener() {   //监听输入车牌版回车键
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//修改回车键功能
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					// number, qrcode_top_pai and is_qrcode are inherited from the camera base
					// class; the typed text replaces any recognised plate.
					number = input_par.getText().toString();
					qrcode_top_pai.setText(number);
					// An empty entry only hides the keyboard and loads nothing.
					if (!TextUtils.isEmpty(number)){
						if (is_qrcode){
							qrcode_top_paiimg.setVisibility(View.VISIBLE);
						}else{
							qrcode_top_paiimg.setVisibility(View.GONE);
						}
						loadData();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null){
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}
				}
				// Returning false lets the EditText still handle the key normally.
				return false;
			}
		});


		input_par.addTextChangedListener(new TextWatcher() {        //监听输入车牌改变内容
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/*************初始化WebView***************/
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

		// Registered here and removed in onDestroy, so the model stops calling OnMessageResponse
		// once the activity is gone.
		homeModel = HomeModel.getInstance(this);
		homeModel.addResponseListener(this);
		// Lets the camera base class call loadData and openUrl on this activity.
		setLoadDataResponse(this);

		// Client for the owner-info view: it intercepts the same special links as the webView
		// client below, but it adds no token or store id to ordinary links.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in this order and the first match wins; "tel:" links go to the
				// system dialer through ACTION_VIEW.
				if (url.startsWith("tel:")){
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// A login page means the session has ended: isLogin is cleared, SigninActivity is
				// opened and this screen is closed.
				if (url.contains("mmalls/login.html")){
					webview.stopLoading();
					editor.putBoolean("isLogin",false);
					editor.commit();
					Intent intent=new Intent(QrcodeActivity.this, SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();
					return true;
				}
				if (url.contains("gohome.html")){
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					// NEW_TASK with CLEAR_TOP brings MainActivity forward and closes the
					// activities above it.
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
					return true;
				}
				if (url.startsWith("veltarex://scancpai.html")){
					webview.stopLoading();
					// Request code 1003 must match the plate case in onActivityResult, which hands
					// the result back to the page.
					PermissionUtil.openScan(QrcodeActivity.this, 1003, false, false);
					return true;
				}
				if (url.startsWith("veltarex://scanvin")){
					PermissionUtil.openScan(QrcodeActivity.this, 1002, false, false);
					return true;

				}
				if (url.startsWith("veltarex://newwebview.html")){
					webview.stopLoading();
					String newurl =url.replace("veltarex://newwebview.html?url=","");
					Intent webViewIntent=new Intent(QrcodeActivity.this, WebViewActivity.class);
					webViewIntent.putExtra("weburl",newurl);
					startActivity(webViewIntent);
					return true;
				}
				if (url.startsWith("veltarex://newuniquewebview.html")){
					webview.stopLoading();
					String newurl =url.replace("veltarex://newuniquewebview.html?url=","");
					// Saved under "message_url" before MainActivity is brought forward.
					editor.putString("message_url",newurl);
					editor.commit();
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
					return true;
				}
				// When the network state is 0, the load is dropped and a toast is shown. Returning
				// true on every path means this client, not WebView, performs each load.
				if (ZalteZaApp.getInstance().getNetwork() == 0) {
					ToastView toast = new ToastView(QrcodeActivity.this, "网络连接不可用，请稍候重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return true;
				} else {
					view.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Repeats the checks for loads that do not pass through shouldOverrideUrlLoading,
				// such as loadUrl calls, and stops a matching load before it shows.
				if (url.contains("mmalls/login.html")){
					webview.stopLoading();
					editor.putBoolean("isLogin",false);
					editor.commit();
					Intent intent=new Intent(QrcodeActivity.this, SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();
				}else if (url.contains("gohome.html")){
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
				}
				else if (url.startsWith("veltarex://scancpai.html")){
					webview.stopLoading();
					PermissionUtil.openScan(QrcodeActivity.this, 1003, false, false);
				}
				else if (url.startsWith("veltarex://newwebview.html")){
					webview.stopLoading();
					String newurl =url.replace("veltarex://newwebview.html?url=","");
					Intent webViewIntent=new Intent(QrcodeActivity.this, WebViewActivity.class);
					webViewIntent.putExtra("weburl",newurl);
					startActivity(webViewIntent);
				}
				else if (url.startsWith("veltarex://newuniquewebview.html")){
					webview.stopLoading();
					String newurl =url.replace("veltarex://newuniquewebview.html?url=","");
					editor.putString("message_url",newurl);
					editor.commit();
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
				}else {
					super.onPageStarted(view, url, favicon);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only the owner-info page closes the dialog; pro is still null if loadData has
				// not run.
				if(url.contains("mmalls/ownerinfo.html")){
					if(pro != null)
					pro.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")){
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				if (url.contains("mmalls/login.html")){
					webView.stopLoading();
					editor.putBoolean("isLogin",false);
					editor.commit();
					Intent intent=new Intent(QrcodeActivity.this, SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();
					return true;
				}
				if (url.contains("gohome.html")){
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
					return true;
				}
				if (url.startsWith("veltarex://scancpai.html")){
					webView.stopLoading();
					PermissionUtil.openScan(QrcodeActivity.this, 1003, false, false);
					return true;
				}
				if (url.startsWith("veltarex://scanvin")){
					PermissionUtil.openScan(QrcodeActivity.this, 1002, false, false);
					return true;
				}
				if (url.startsWith("veltarex://newwebview.html")){
					webView.stopLoading();
					String newurl =url.replace("veltarex://newwebview.html?url=","");
					Intent webViewIntent=new Intent(QrcodeActivity.this, WebViewActivity.class);
					webViewIntent.putExtra("weburl",newurl);
					startActivity(webViewIntent);
					return true;
				}
				if (url.startsWith("veltarex://newuniquewebview.html")){
					webView.stopLoading();
					String newurl =url.replace("veltarex://newuniquewebview.html?url=","");
					editor.putString("message_url",newurl);
					editor.commit();
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
					return true;
				}
				if (!url.contains("app_token") && isAppHost(url)) {
					if(url.contains("?"))
						url += "&app_token="+URLEncoder.encode(UserModel.getToken());
					else
						url += "?app_token="+ URLEncoder.encode(UserModel.getToken());
				}
				if (!url.contains("app_store_id") && isAppHost(url)) {
					if(url.contains("?"))
						url += "&app_store_id="+UserModel.getDefault_store_id();
					else
						url += "?app_store_id="+UserModel.getDefault_store_id();
				}
				if (ZalteZaApp.getInstance().getNetwork() == 0) {
					ToastView toast = new ToastView(QrcodeActivity.this, "网络连接不可用，请稍候重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return true;
				} else {
					view.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.contains("mmalls/login.html")){
					webView.stopLoading();
					editor.putBoolean("isLogin",false);
					editor.commit();
					Intent intent=new Intent(QrcodeActivity.this, SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();
				}else if (url.contains("gohome.html")){
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
				}
				else if (url.startsWith("veltarex://scancpai.html")){
					webView.stopLoading();
					PermissionUtil.openScan(QrcodeActivity.this, 1003, false, false);
				}
				else if (url.startsWith("veltarex://scanvin")){
					PermissionUtil.openScan(QrcodeActivity.this, 1002, false, false);
				}
				else if (url.startsWith("veltarex://newwebview.html")){
					webView.stopLoading();
					String newurl =url.replace("veltarex://newwebview.html?url=","");
					Intent webViewIntent=new Intent(QrcodeActivity.this, WebViewActivity.class);
					webViewIntent.putExtra("weburl",newurl);
					startActivity(webViewIntent);
				}
				else if (url.startsWith("veltarex://newuniquewebview.html")){
					webView.stopLoading();
					String newurl =url.replace("veltarex://newuniquewebview.html?url=","");
					editor.putString("message_url",newurl);
					editor.commit();
					Intent intentmain=new Intent(QrcodeActivity.this, MainActivity.class);
					intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					QrcodeActivity.this.startActivity(intentmain);
				}else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});

		/*************初始化WebView***************/

		//启用支持javascript
		WebSettings settings = webView.getSettings();
		// JavaScript is enabled on both views; the scan callbacks below depend on it in webView.
		settings.setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * 接收activity返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the presence of data is checked here; resultCode is not read.
		switch (requestCode) {
			case 1003:
				if (data!= null){
					String cpai = data.getStringExtra("cpai");
					// JSONObject.quote turns the plate into an escaped, quoted JavaScript string.
					// A missing extra becomes the text "null" through String.valueOf and is passed
					// as the string "null".
					webView.loadUrl("javascript:scanCpaiCallback("+JSONObject.quote(String.valueOf(cpai))+")");
				}
				break;
			case 1002:
				if (data!= null){
					String vin = data.getStringExtra("vin");
					// VIN results take the same path into scanVinCallback.
					webView.loadUrl("javascript:scanVinCallback("+JSONObject.quote(String.valueOf(vin))+")");
				}
				break;
		}
	}


	/**
	 * Empty; the IXListViewListener interface requires it.
	 */
	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
            case R.id.back:
                finish();
		}

	}

	@Override
	public void loadData() {
		// Posted with runOnUiThread so that the view changes happen on the UI thread, whichever
		// thread calls loadData.
		QrcodeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the bottom bar and keeps a dialog up until onPageFinished sees the
				// owner-info page.
				findViewById(R.id.bottom_cell).setVisibility(View.GONE);
				pro = new MyProgressDialog(QrcodeActivity.this, "加载中...");
				pro.show();
				if (is_qrcode){
					qrcode_top_paiimg.setVisibility(View.VISIBLE);
				}else{
					qrcode_top_paiimg.setVisibility(View.GONE);
				}
				llresult.setVisibility(View.VISIBLE);
				// The plate is URL-encoded, and the URL already holds "?", so both parameters are
				// added with "&": "…/mmalls/ownerinfo.html?cpai=X&app_token=T&app_store_id=S".
				String url = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode(number);
				if (!url.contains("app_token")) {
					if (url.contains("?"))
						url += "&app_token=" + URLEncoder.encode(UserModel.getToken());
					else
						url += "?app_token=" + URLEncoder.encode(UserModel.getToken());
				}
				if (!url.contains("app_store_id")) {
					if (url.contains("?"))
						url += "&app_store_id=" + UserModel.getDefault_store_id();
					else
						url += "?app_store_id=" + UserModel.getDefault_store_id();
				}
				Log.d("Qrcode",url);
				webview.loadUrl(url);
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {

		// A car-owner API reply loads the same owner-info page as loadData, without the progress
		// dialog.
		if (url.contains(ApiInterface.CAROWNER)) {
			if (is_qrcode){
				qrcode_top_paiimg.setVisibility(View.VISIBLE);
			}else{
				qrcode_top_paiimg.setVisibility(View.GONE);
			}
			llresult.setVisibility(View.VISIBLE);
			String url1 = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode(number);
			if (!url1.contains("app_token")) {
				if (url1.contains("?"))
					url1 += "&app_token=" + URLEncoder.encode(UserModel.getToken());
				else
					url1 += "?app_token=" + URLEncoder.encode(UserModel.getToken());
			}
			if (!url1.contains("app_store_id")) {
				if (url1.contains("?"))
					url1 += "&app_store_id=" + UserModel.getDefault_store_id();
				else
					url1 += "?app_store_id=" + UserModel.getDefault_store_id();
			}
			Log.d("Qrcode",url1);
			webview.loadUrl(url1);

		}
	}

	@Override
	public void openUrl() {
		// Loads the member page into webView, the view that receives the scan callbacks.
		String url = BeeQuery.hostUrl() + "mmalls/member_normal.html";
		if (!url.contains("app_token")) {
			if(url.contains("?"))
				url += "&app_token="+URLEncoder.encode(UserModel.getToken());
			else
				url += "?app_token="+ URLEncoder.encode(UserModel.getToken());
		}
		if (!url.contains("app_store_id")) {
			if(url.contains("?"))
				url += "&app_store_id="+UserModel.getDefault_store_id();
			else
				url += "?app_store_id="+UserModel.getDefault_store_id();
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		homeModel.removeResponseListener(this);
		super.onDestroy();
	}

	private static boolean isAppHost(String url) {
		// Uri.getHost returns null for URLs without an authority, such as "tel:" or "javascript:",
		// and that gives false; hosts are compared case-insensitively.
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(BeeQuery.hostUrl()).getHost();
		return host != null && host.equalsIgnoreCase(appHost);
	}
}
