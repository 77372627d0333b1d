/*
 * Shows a web page in a WebView and lets that page drive native features through links it
 * navigates to. The page address comes from the WEBURL intent extra. When the user is logged in
 * and the page is on the BeeQuery host, onCreate adds the token and store id to the address.
 * shouldOverrideUrlLoading catches every navigation and matches custom-scheme or keyword URLs to
 * payment, sharing, image saving, clipboard, scanning, login and navigation actions; it reports
 * results back by loading javascript: callbacks. Toolbar buttons come from an optional "menu" JSON
 * extra, and showRight re-applies them per URL. File-input requests park their callback in
 * mUploadMessage; the open* helpers and onActivityResult hand it a result or null and then clear
 * it.
 */
package com.ZalteZa.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.FileUtils;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.androidquery.callback.AjaxStatus;
import com.tsy.sdk.pay.weixin.WXPay;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Model.PosModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.H5;
import com.veltarex.scrm.Protocol.bean.HOME_MENU;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.Utils.MyRefreshListener;
import com.veltarex.scrm.Utils.PermissionPageUtils;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.View.PopWindowWight;
import com.veltarex.scrm.View.WebViewImgSelectDialog;
import com.veltarex.scrm.ZhuanApp;
import com.veltarex.scrm.paysdk.PayListener;
import com.veltarex.scrm.paysdk.PaySDK;
import com.veltarex.scrm.paysdk.PaySDKFactory;
import com.veltarex.scrm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements BusinessResponse so PosModel can deliver HTTP replies to OnMessageResponse, and
 * PermissionCallbacks so EasyPermissions can report grant and deny results to the two callbacks
 * below.
 */
public class WebViewActivity extends BaseActivity implements BusinessResponse, EasyPermissions.PermissionCallbacks
{
	private static final String TAG ="[WebViewActivity]";
	/**
	 * Address from the WEBURL extra. onCreate may append app_token and app_store_id before loading
	 * it, and the share handlers reuse it when user_share is set.
	 */
	String url;
	public static final String WEBURL = "weburl";
	WebView webView;
    private TextView titleTextView;
    private ImageView reload;
    private ImageView goForward;
    private ImageView web_back;
    /**
     * Titles in the order onReceivedTitle reported them. web_back and the back key pop from the
     * end, while the user_share share handlers read element 0 as both title and description.
     */
    private ArrayList<String> titleList = new ArrayList<>();

	ProgressBar pb;

	static final String[] PERMISSION = new String[] {
			"android.permission.CAMERA",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.VIBRATE",
            "android.permission.INTERNET"
	};

	private ImageView top_view_add;
	private ImageView top_view_share;
	private ImageView top_view_refresh;
	private ImageView top_view_back;
	private ImageView top_view_close;
	/**
	 * Intent extras. A non-empty user_share shows the share button and makes it share url. A
	 * non-empty user_ad makes back, close and the back key return to MainActivity instead of only
	 * finishing.
	 */
	String user_share = "";
	String user_ad = "";

	private PosModel posModel;
	/**
	 * Terminal account fields filled at the end of onCreate and read by toPayApp, which also
	 * writes order_id into it.
	 */
	private HashMap<String,Object> map;

	// native_menu
	private HOME_MENU menu;
	/**
	 * Entries from menu.h5 chosen by h5_type. A null field keeps the matching toolbar button
	 * hidden, and a click on it then does nothing.
	 */
	public H5 add;
	public H5 share;
	public H5 refresh;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		url = getIntent().getStringExtra(WEBURL);
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String dataString = intent.getDataString();

        // Parts of a launching deep link are only printed to standard output; none of them is kept
        // in a field.
        Uri uri = intent.getData();
        System.out.println("scheme:"+scheme);
        if (null != uri) {
            String url_a = uri.toString();
            String schemeUir = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();

            String system = uri.getQueryParameter("system");
            String id = uri.getQueryParameter("id");
            System.out.println("host:"+host);
            System.out.println("dataString:"+dataString);
            System.out.println("id:"+id);
            System.out.println("path:"+path);
            System.out.println("path1:"+path1);
            System.out.println("queryString:"+queryString);
        }
		// Runs before the WXPay.getInstance() calls that the share button and the wxpay link make
		// later.
		WXPay.init(getApplicationContext(), "WX_APP_ID");
		user_share = getIntent().getStringExtra("user_share");
		user_ad = getIntent().getStringExtra("user_ad");
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_close = (ImageView)findViewById(R.id.top_view_close);
		// An ad page swaps the close icon and hides back, leaving close as the way out to
		// MainActivity.
		if(!TextUtils.isEmpty(user_ad)) {
			top_view_close.setImageResource(R.drawable.cha);
			top_view_back.setVisibility(View.GONE);
		} else {
			top_view_back.setVisibility(View.VISIBLE);
		}

		// The editor is used later by the newuniquewebview link to store message_url in the
		// user_info preferences.
		shared = getSharedPreferences("user_info", MODE_PRIVATE);
		editor = shared.edit();
		//获取控件ID
		pb=(ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		titleTextView = (TextView) findViewById(R.id.top_view_title);
       top_view_add = (ImageView) findViewById(R.id.top_view_add);
        // Opens add.h5_url in a fresh WebViewActivity with no menu extra, so that page shows no
        // menu buttons of its own.
        top_view_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(add != null){
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.WEBURL, add.h5_url);
                    WebViewActivity.this.startActivity(intent);
                }
            }
        });
       top_view_share = (ImageView) findViewById(R.id.top_view_share);

        top_view_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works when either a menu share entry or user_share exists. When the app check
                // fails, the page gets shareCallback code 1 and no dialog opens.
                if(share != null || !TextUtils.isEmpty(user_share)) {
					if (!WXPay.getInstance().getWXApi().isWXAppInstalled()) {
						webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
					} else {
						PopWindowWight.getInstance().setActivity(WebViewActivity.this).
								showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
									@Override
									public void llWeixin(View v) {
										// user_share takes priority over the menu entry. When set,
										// the current url and the first received title are shared;
										// otherwise share.h5_url and menu.title are used. The same
										// choice repeats in the other three targets.
										UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);//资源文件
										if (!TextUtils.isEmpty(user_share)) {
											UMWeb web = new UMWeb(url);
											web.setTitle(titleList.get(0));//标题
											web.setThumb(image);  //缩略图
											web.setDescription(titleList.get(0));//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										} else {
											UMWeb web = new UMWeb(share.h5_url);
											web.setTitle(menu.title);//标题
											web.setThumb(image);  //缩略图
											web.setDescription(menu.title);//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										}


									}

									// Same link and title choice as llWeixin, sent to
									// SHARE_MEDIA.WEIXIN_CIRCLE.
									@Override
									public void llWeixinCircle(View v) {
										UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);//资源文件
										if (!TextUtils.isEmpty(user_share)) {
											UMWeb web = new UMWeb(url);
											web.setTitle(titleList.get(0));//标题
											web.setThumb(image);  //缩略图
											web.setDescription(titleList.get(0));//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										} else {
											UMWeb web = new UMWeb(share.h5_url);
											web.setTitle(menu.title);//标题
											web.setThumb(image);  //缩略图
											web.setDescription(menu.title);//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										}

									}

									// Same link and title choice as llWeixin, sent to
									// SHARE_MEDIA.QQ.
									@Override
									public void llQQ(View v) {
										UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);//资源文件
										if (!TextUtils.isEmpty(user_share)) {
											UMWeb web = new UMWeb(url);
											web.setTitle(titleList.get(0));//标题
											web.setThumb(image);  //缩略图
											web.setDescription(titleList.get(0));//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										} else {
											UMWeb web = new UMWeb(share.h5_url);
											web.setTitle(menu.title);//标题
											web.setThumb(image);  //缩略图
											web.setDescription(menu.title);//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										}

									}

									// Same link and title choice as llWeixin, but this handler
									// sends to SHARE_MEDIA.QZONE.
									@Override
									public void llXinlang(View v) {
										UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);//资源文件
										if (!TextUtils.isEmpty(user_share)) {
											UMWeb web = new UMWeb(url);
											web.setTitle(titleList.get(0));//标题
											web.setThumb(image);  //缩略图
											web.setDescription(titleList.get(0));//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										} else {
											UMWeb web = new UMWeb(share.h5_url);
											web.setTitle(menu.title);//标题
											web.setThumb(image);  //缩略图
											web.setDescription(menu.title);//描述
											new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE)
													.withMedia(web)
													.setCallback(uMShareListener).share();
										}

									}
								});
					}
                }
            }
        });
		top_view_refresh = (ImageView)findViewById(R.id.top_view_refresh);
		top_view_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload is tied to a menu refresh entry; the bottom reload button below reloads
				// unconditionally.
				if(refresh != null) {
					webView.reload();
					pb.setVisibility(View.VISIBLE);
				}
			}
		});
        webView = (WebView) findViewById(R.id.webview_webView);
		// Initial share visibility from user_share. The menu parsing below may replace it.
		if(!TextUtils.isEmpty(user_share)){
			top_view_share.setVisibility(View.VISIBLE);
		}else{
			top_view_share.setVisibility(View.GONE);
		}
        // Optional menu JSON. Its h5 entries decide which of add, share and refresh appear, and
        // its url, url_title and title feed showRight, the title bar and sharing.
        String menu_json = getIntent().getStringExtra("menu");
        if(!TextUtils.isEmpty(menu_json)) {
            try {
                JSONObject dataJson = new JSONObject(menu_json);
                menu = new HOME_MENU();
                menu.fromJson(dataJson);

				if(menu.h5 != null){
					// The h5_type match ignores case, so "ADD" also counts. A non-matching entry
					// hides a button only while its field is still null, so a found button stays
					// visible. Example: with entries [share, add], the first entry hides add and
					// the second shows it.
					for(H5 h : menu.h5){
						if(!TextUtils.isEmpty(h.h5_type) && h.h5_type.toLowerCase().equals("add")){
							add = h;
							top_view_add.setVisibility(View.VISIBLE);
						}else if(add == null){
							top_view_add.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(h.h5_type) && h.h5_type.toLowerCase().equals("share")){
							share = h;
							top_view_share.setVisibility(View.VISIBLE);
						}else if(share == null){
							top_view_share.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(h.h5_type) && h.h5_type.toLowerCase().equals("refresh")){
							refresh = h;
							top_view_refresh.setVisibility(View.VISIBLE);
						}else if(refresh == null){
							top_view_refresh.setVisibility(View.GONE);
						}
					}

					// If no menu share entry was found, fall back to the user_share rule.
					if(top_view_share.getVisibility()==View.GONE){
						if(!TextUtils.isEmpty(user_share)){
							top_view_share.setVisibility(View.VISIBLE);
						}else{
							top_view_share.setVisibility(View.GONE);
						}
					}

				}else{
					if(!TextUtils.isEmpty(user_share)){
						top_view_share.setVisibility(View.VISIBLE);
					}else{
						top_view_share.setVisibility(View.GONE);
					}
				}
            } catch (JSONException e) {
            }
        }
		Log.e("AQuery","url------"+url);
		if(null != url)
		{

			if(UserModel.getInstance(this).isLogin() && url.startsWith("http")
					&& Uri.parse(BeeQuery.hostUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
				if (!url.contains("app_token")) {
					if (url.contains("?")) {
						url = url + "&app_token=" + URLEncoder.encode(UserModel.getToken());
					} else {
						url = url + "?app_token=" + URLEncoder.encode(UserModel.getToken());
					}
				}
				if (!url.contains("app_store_id")) {
					if (url.contains("?")) {
						url = url + "&app_store_id=" + UserModel.getDefault_store_id();
					} else {
						url = url + "?app_store_id=" + UserModel.getDefault_store_id();
					}
				}
			}
			Log.e("AQuery","url------"+url);
			webView.loadUrl(url);
		}
		webView.setWebViewClient(new WebViewClient()
		{
			// A certificate error cancels the load, so such pages never display.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();//证书错误时取消加载
			}
			// Every branch returns true, so the WebView never follows a link on its own. Checks
			// run top to bottom and the first match wins. An ordinary link falls through to the
			// network check and an explicit loadUrl at the end.
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
			    if (url.startsWith("tel:")) {
				     Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				     startActivity(_intent);
				     return true;
			    }

			    // The noclose=1 and noback=1 flags are applied before the scheme checks, so
			    // custom-scheme links also toggle these buttons. tel: links return earlier and
			    // leave them unchanged.
			    if (url.contains("noclose=1")) {
			    	top_view_close.setVisibility(View.GONE);
				} else {
			    	top_view_close.setVisibility(View.VISIBLE);
				}

				if (url.contains("noback=1")) {
					top_view_back.setVisibility(View.GONE);
				} else {
					top_view_back.setVisibility(View.VISIBLE);
				}

				if (url.startsWith("weixin://wxpay"))
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					startActivity(intent);
					return true;
				}

				// The scheme is rewritten to http: before parsing. order_id, type and price then
				// go to toPayApp, which reports back through payCallback().
				if (url.startsWith("veltarex://gotopos1"))
				{
					url = url.replace("veltarex:", "http:");
					Uri uri = Uri.parse(url);
					String orderid = uri.getQueryParameter("order_id");
					String type = uri.getQueryParameter("type");
					String amount = uri.getQueryParameter("price");
					toPayApp(orderid,type,amount);
					return true;
				}

				if (url.startsWith("veltarex://gotopos2"))
				{
					ToastUtil.getInstance(WebViewActivity.this).shortToast("暂不支持招商银行POS机");
					return true;
				}

				// The whole link is percent-decoded first. Each non-empty query value is copied
				// into the JSON with a fixed package value. Error codes 1 to 3 become payCallback
				// codes 1 to 3, and other codes send nothing. Cancel shows a toast and calls no
				// page callback.
				if (url.startsWith("veltarex://wxpay"))
				{
					// 微信支付
					if (!WXPay.getInstance().getWXApi().isWXAppInstalled()) {
						webView.loadUrl("javascript:payCallback(1,\"未安装微信或微信版本过低\")");
					} else {
						try {
							url = URLDecoder.decode(url, "UTF-8");
							Uri uri = Uri.parse(url);
							JSONObject json = new JSONObject();
							try {
								if (!TextUtils.isEmpty(uri.getQueryParameter("appid"))) {
									json.put("appid", uri.getQueryParameter("appid"));
								}
								if (!TextUtils.isEmpty(uri.getQueryParameter("partnerid"))) {
									json.put("partnerid", uri.getQueryParameter("partnerid"));
								}
								if (!TextUtils.isEmpty(uri.getQueryParameter("prepayid"))) {
									json.put("prepayid", uri.getQueryParameter("prepayid"));
								}
								if (!TextUtils.isEmpty(uri.getQueryParameter("noncestr"))) {
									json.put("noncestr", uri.getQueryParameter("noncestr"));
								}
								if (!TextUtils.isEmpty(uri.getQueryParameter("timestamp"))) {
									json.put("timestamp", uri.getQueryParameter("timestamp"));
								}
								if (!TextUtils.isEmpty(uri.getQueryParameter("sign"))) {
									json.put("sign", uri.getQueryParameter("sign"));
								}
								json.put("package", "Sign=WXPay");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String param = json.toString();
							WXPay.getInstance().doPay(param, new WXPay.WXPayResultCallBack() {
								@Override
								public void onSuccess() {
									webView.loadUrl("javascript:payCallback(0,\"支付成功\")");
								}

								@Override
								public void onError(int i) {
									switch (i) {
										case 1:
											//未安装微信或微信版本过低
											webView.loadUrl("javascript:payCallback(1,\"未安装微信或微信版本过低\")");
											break;
										case 2:
											//参数错误
											webView.loadUrl("javascript:payCallback(2,\"参数错误\")");
											break;
										case 3:
											//支付失败
											webView.loadUrl("javascript:payCallback(3,\"支付失败\")");
											break;
									}
								}

								@Override
								public void onCancel() {
									Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
								}
							});
						} catch (UnsupportedEncodingException e) {
							webView.loadUrl("javascript:payCallback(4,\"链接错误\")");
						}
					}
					return true;
				}

				// Everything after the prefix is passed to payV2 unchanged and not decoded. payV2
				// waits for the payment to end, so it runs on a new thread. Its result is posted
				// back with runOnUiThread because the WebView is touched only on the UI thread.
				if (url.startsWith("veltarex://alipay"))
				{
					// 支付宝支付
					String orderInfo = url.replace("veltarex://alipay?", "");
					try {
						final Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(WebViewActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);

								String resultStatus = result.get("resultStatus");
								final String memo = result.get("memo");

								// 支付宝支付成功
								if ("9000".equals(resultStatus)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:payCallback(0,\"支付成功\")");
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:payCallback("+resultStatus+",\""+memo+"\")");
										}
									});
								}
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();

					} catch (Exception e) {
						webView.loadUrl("javascript:payCallback(-1,\""+e.getMessage()+"\")");
					}

					return true;
				}

				// 分享功能 分享微信
                if (url.startsWith("veltarex://share")) {
					if (!WXPay.getInstance().getWXApi().isWXAppInstalled()) {
						webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
					} else {
						final Uri uri = Uri.parse(url);

						final String shareurl = uri.getQueryParameter("url");
						final String title = uri.getQueryParameter("title");
						final String thumb = uri.getQueryParameter("thumb");
						final String description = uri.getQueryParameter("description");

						PopWindowWight.getInstance().setActivity(WebViewActivity.this).
								showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
									@Override
									public void llWeixin(View v) {
										UMImage image = new UMImage(WebViewActivity.this, thumb);//资源文件
										UMWeb web = new UMWeb(shareurl);
										web.setTitle(title);//标题
										web.setThumb(image);  //缩略图
										web.setDescription(description);//描述
										new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
												.withMedia(web)
												.setCallback(uMShareListener).share();

									}

									@Override
									public void llWeixinCircle(View v) {
										UMImage image = new UMImage(WebViewActivity.this, thumb);//资源文件
										UMWeb web = new UMWeb(shareurl);
										web.setTitle(title);//标题
										web.setThumb(image);  //缩略图
										web.setDescription(description);//描述
										new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
												.withMedia(web)
												.setCallback(uMShareListener).share();
									}

									@Override
									public void llQQ(View v) {
										UMImage image = new UMImage(WebViewActivity.this, thumb);//资源文件
										UMWeb web = new UMWeb(shareurl);
										web.setTitle(title);//标题
										web.setThumb(image);  //缩略图
										web.setDescription(description);//描述
										new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ)
												.withMedia(web)
												.setCallback(uMShareListener).share();
									}

									@Override
									public void llXinlang(View v) {
										UMImage image = new UMImage(WebViewActivity.this, thumb);//资源文件
										UMWeb web = new UMWeb(shareurl);
										web.setTitle(title);//标题
										web.setThumb(image);  //缩略图
										web.setDescription(description);//描述
										new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE)
												.withMedia(web)
												.setCallback(uMShareListener).share();
									}
								});
					}
                    return true;
                }

				// Without storage permission, the save is not done. A request with code 2 is made
				// instead, and onPermissionsGranted acts only on code 1, so the page has to send
				// the link again after the grant.
				if (url.startsWith("veltarex://saveImg")) {
					if (EasyPermissions.hasPermissions(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						url = url.replace("veltarex://saveImg?img=", "");
						final String saveImgUrl;
						try {
							saveImgUrl = URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
							return true;
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// submit() returns at once. futureTarget.get() waits for the
									// download, which is why it runs on a separate thread.
									final FutureTarget<Bitmap> futureTarget =
											Glide.with(WebViewActivity.this)
													.asBitmap()
													.load(saveImgUrl)
													.submit();

									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												final Bitmap bitmap = futureTarget.get();

												// 图片文件路径
												String pictureName = new SimpleDateFormat("yyyyMMddHHmmss").
														format(new Date(System.currentTimeMillis())) + ".jpg";

												Context appCt = ZhuanApp.getInstance().getApplicationContext();
												String url = MediaStore.Images.Media.insertImage(
														appCt.getContentResolver(),
														bitmap,
														pictureName,
														null);

												// 通知刷新图册界面
												Uri uri = Uri.parse(url);
												// After MediaStore.insertImage, a scan broadcast for
												// the returned URI lets gallery apps see the image.
												// A null URI from insertImage ends in the catch and
												// saveImgCallback code 1.
												appCt.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														webView.loadUrl("javascript:saveImgCallback(0,\"保存成功\")");
													}
												});

											} catch (Throwable throwable) {
												throwable.printStackTrace();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
													}
												});
											}
										}
									}).start();

								} catch (Throwable e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
										}
									});
								}
							}
						});

					} else {
						EasyPermissions.requestPermissions(WebViewActivity.this,
								"请在 设置-应用管理-" + getString(R.string.app_name) +
										"-权限管理 (将读写手机存储权限打开)",
								2,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}

					return true;
				}

				// 复制文本
				if (url.startsWith("veltarex://copyText")) {
					// The text after the prefix is percent-decoded before it is put on the
					// clipboard, and copyTextCallback reports 0 or 1.
					url = url.replace("veltarex://copyText?text=", "");
					final String text;
					try {
						text = URLDecoder.decode(url, "UTF-8");

						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// 将文本内容放到系统剪贴板里。
						cm.setPrimaryClip(ClipData.newPlainText("text", text));

						webView.loadUrl("javascript:copyTextCallback(0,\"复制成功\")");

					} catch (UnsupportedEncodingException e) {
						webView.loadUrl("javascript:copyTextCallback(1,\"复制失败\")");
					}
					return true;
				}
				
				// Each scan kind uses its own request code (1002 to 1005). onActivityResult reads
				// the results for 1002 (scanvin) and 1003 (scancpai).
				if(url.startsWith("veltarex://scanlogin.html"))
				{
					webView.stopLoading();
					PermissionUtil.openScan(WebViewActivity.this, 1004, false , false);
					return true;
				}

				// Logs out, then clears back to SigninActivity.
				if(url.startsWith("veltarex://gologin.html"))
				{
					webView.stopLoading();
					UserModel.getInstance(WebViewActivity.this).logout();
					Intent intent = new Intent(WebViewActivity.this, SigninActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}

				// A substring match, so any URL containing this path, including inside a query,
				// logs the user out.
				if(url.contains("mmalls/login.html"))
				{
					webView.stopLoading();
					UserModel.getInstance(WebViewActivity.this).logout();
					Intent intent = new Intent(WebViewActivity.this, SigninActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}

				if(url.contains("scancode.html"))
				{
					webView.stopLoading();
					PermissionUtil.openScan(WebViewActivity.this, 1005, false , false);
					return true;
				}
				
				if(url.startsWith("veltarex://scancpai.html"))
				{
					webView.stopLoading();
					PermissionUtil.openScan(WebViewActivity.this, 1003, false , false);
					return true;
				}
				
				if(url.startsWith("veltarex://scanvin"))
				{
					PermissionUtil.openScan(WebViewActivity.this, 1002, false , false);
					return true;
				}

				// The remainder after the prefix is used as the address without decoding, and the
				// new activity gets no menu or share extras.
				if(url.startsWith("veltarex://newwebview.html"))
				{
					webView.stopLoading();
					url = url.replace("veltarex://newwebview.html?url=", "");
					Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
					intent.putExtra(WebViewActivity.WEBURL, url);
					WebViewActivity.this.startActivity(intent);
					return true;
				}

				// commit() writes message_url synchronously, so it is stored before MainActivity
				// is brought to the front with CLEAR_TOP.
				if(url.startsWith("veltarex://newuniquewebview.html"))
				{
					webView.stopLoading();
					url = url.replace("veltarex://newuniquewebview.html?url=", "");
					editor.putString("message_url", url);
					editor.commit();
					Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}

				// A substring match, so any URL containing gohome.html returns to MainActivity
				// instead of loading.
				if(url.contains("gohome.html"))
				{
					Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}

				// When getNetwork() reports 0, the link is dropped with a toast and the current
				// page stays.
				if(ZalteZaApp.getInstance().getNetwork() == 0) //无网络
				{
					ToastView toast = new ToastView(WebViewActivity.this, "网络连接不可用，请稍候重试");
		    		toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return true;
				}
				Log.e("AQuery","url------"+url);

				// The progress bar shown here is hidden again by onProgressChanged when progress
				// reaches 100.
				webView.loadUrl(url);
				pb.setVisibility(View.VISIBLE);
				return true;
			}
		});

		WebChromeClient wvcc = new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				// A non-empty menu.url_title replaces every page title. Each call appends to
				// titleList, so reloads add duplicates.
				if(menu !=null && menu.url_title != null && !TextUtils.isEmpty(menu.url_title))
				{
					titleTextView.setText(menu.url_title);
					titleList.add(menu.url_title);
				}else
                {
                    titleTextView.setText(title);
                    titleList.add(title);
                }

				showRight(view.getUrl());
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity和Webview根据加载程度决定进度条的进度大小
				// 当加载到100%的时候 进度条自动消失
				pb.setProgress(newProgress);
				// Hides the bar only at exactly 100. A load that stops earlier leaves it visible.
				if (newProgress == 100){
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
			//For Android  >= 5.0
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

				// Returning true keeps the callback with this activity. It must later receive a
				// value or null through the open* helpers, onActivityResult or
				// onPermissionsDenied.
				new WebViewImgSelectDialog(WebViewActivity.this, filePathCallback).ShowDialog(new WebViewImgSelectDialogClick(filePathCallback, fileChooserParams));

				return true;
			}

		};
		webView.setWebChromeClient(wvcc);

		webView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				Log.i("setOnClickListener", "onClick");
			}
		});

		WebSettings webSettings = webView.getSettings();
		// Enable Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); // 启用DOM存储
		
		// With user_ad, returns to MainActivity and notifies MyRefreshListener. Otherwise it steps
		// back in history without touching titleList, unlike web_back.
		top_view_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(user_ad)) {
					final Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					MyRefreshListener.getInstance().onNotity();
					finish();
				} else {
					if (webView.canGoBack()) {
						webView.goBack(); // 后退
					} else {
						finish();
					}
				}

			}
		});

		top_view_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(user_ad)) {
					final Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					MyRefreshListener.getInstance().onNotity();
					finish();
				} else {
					finish();
				}
			}
		});

		web_back=(ImageView)findViewById(R.id.web_back);
		web_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Goes back, then drops the last title and shows the one before it. Example:
				// titles [A, B] become [A], and A is shown.
				if(webView.canGoBack())
				{
					webView.goBack();//后退
					if (!titleList.isEmpty()){
						titleList.remove(titleList.get(titleList.size() -1));
						titleTextView.setText(titleList.get(titleList.size() -1));
					}
				} else {
					finish();
				}

			}
		});
        
		goForward=(ImageView)findViewById(R.id.goForward);
		goForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

					// goForward does nothing when there is no forward history.
					webView.goForward();//前进


			}
		});

		reload=(ImageView)findViewById(R.id.reload);
		reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击刷新时，只要重新加载当前链接就可以了
				webView.reload();
				pb.setVisibility(View.VISIBLE);

			}
		});

		// Registered here and removed in onDestroy, so OnMessageResponse receives replies to
		// posModel.pos calls made from toPayApp.
		WebViewActivity.this.posModel = PosModel.getInstance(WebViewActivity.this);
		WebViewActivity.this.posModel.addResponseListener(WebViewActivity.this);

		// Fixed terminal fields read by toPayApp. Its non-null check on mchntNo and terminalNo
		// looks at these entries.
		map = new HashMap<>();
		//商户号
		map.put("mchntNo", "MERCHANT_NO");
		//商户ID
		map.put("phone", "MERCHANT_ID");
		//操作员号
		map.put("opeNum", "01");
		//终端号
		map.put("terminalNo", "TERMINAL_NO");
		//商户名
		map.put("mchntName", "示例商户");
		map.put("transType","02");
	}


	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

		// Code 1 comes from openCamera(callback, params). The camera opens only if both camera and
		// storage permissions are in the granted list.
		if (requestCode == 1) {
			if(null != perms && perms.size() >= 2){
				if(perms.contains("android.permission.CAMERA") && perms.contains("android.permission.WRITE_EXTERNAL_STORAGE")){
					openCamera();
				}
			}

		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Runs for any denied request code. It first releases a pending file input with null, then
		// offers a jump to the permission settings page.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("请在 设置-应用管理-" + getString(R.string.app_name) + "-权限管理 (将相机和读写手机存储权限打开)")
				.setNegativeButton("取消", null)
				.setPositiveButton("去设置",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PermissionPageUtils permissionPageUtils = new PermissionPageUtils(WebViewActivity.this);
								permissionPageUtils.jumpPermissionPage();
							}
						})
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so EasyPermissions can call onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, WebViewActivity.this);
	}

	// 所有文件选择
	private ValueCallback<Uri[]> mUploadMessage = null;
	/**
	 * Created by the WebViewImgSelectDialogClick constructor, and openCamera() does nothing while
	 * it is null. Names are added per photo and deleted from external storage in onDestroy.
	 */
	private LinkedList<String> mFileName;
	/**
	 * Request codes for the album (3) and camera (4) pickers, matched in onActivityResult together
	 * with FILECHOOSER_RESULTCODE.
	 */
	private int TAKE_PHOTO_ALBUM = 3;
	private int TAKE_PHOTO_REQUEST_CODE = 4;

	private void openPhotoAlbumImage(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		mUploadMessage = filePathCallback;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(
				Intent.createChooser(i, "选择应用"),
				TAKE_PHOTO_ALBUM);
	}

	/**
	 * Stores the callback before the permission check, so a later grant (code 1) or denial can
	 * still resolve it.
	 */
	private void openCamera(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		mUploadMessage = filePathCallback;

		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Already have permission, do the thing
			openCamera();
		} else {
			// Do not have permissions, request them now; the page's callback waits for the photo
			EasyPermissions.requestPermissions(this,
					"请在 设置-应用管理-" + getString(R.string.app_name) +
							"-权限管理 (将相机和读写手机存储权限打开)",
					1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Inserts an empty MediaStore row named photoName and passes its URI as EXTRA_OUTPUT, so the
	 * camera writes there. mImageUri is read back in onActivityResult.
	 */
	private void openCamera() {
		if (mFileName != null) {
			String photoName = "camera_" + System.currentTimeMillis() + ".jpg";
			mFileName.add(photoName);

			File mFileOne = new File(Environment.getExternalStorageDirectory(), photoName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
			mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
		}
	}

	/**
	 * Same as the album picker but accepts any MIME type, and it reports under
	 * FILECHOOSER_RESULTCODE.
	 */
	private void openLocalFile(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		mUploadMessage = filePathCallback;

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(
				Intent.createChooser(i, "选择应用"),
				FILECHOOSER_RESULTCODE);
	}

	/**
	 * Ties the selection dialog's three buttons to the matching open* helper and carries the
	 * WebView callback into it.
	 */
	private class WebViewImgSelectDialogClick implements WebViewImgSelectDialog.OnBottomClick {
		ValueCallback<Uri[]> mFilePathCallback = null;
		WebChromeClient.FileChooserParams mFileChooserParams = null;
		public WebViewImgSelectDialogClick(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			mFilePathCallback = filePathCallback;
			mFileChooserParams = fileChooserParams;
			if (mFileName == null) {
				mFileName = new LinkedList<String>();
			}
		}

		@Override
		public void OnShootClick() {
			openCamera(mFilePathCallback, mFileChooserParams);
		}

		@Override
		public void OnChooseClick() {//本地文件
			openLocalFile(mFilePathCallback, mFileChooserParams);
		}

		@Override
		public void OnPhotoAlbumClick() {
			openPhotoAlbumImage(mFilePathCallback, mFileChooserParams);
		}

	}

	/**
	 * Decodes twice. The first pass reads only the size; the second decodes with a whole-number
	 * sample factor. Example: 3000x2000 is wider and over 768, so be = (int)(3000/768) = 3. A
	 * 2000x2000 square matches neither branch and decodes at full size.
	 */
	public static Bitmap getBitmapFormUri(Context ac, Uri uri) throws FileNotFoundException, IOException {
		InputStream input = ac.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
		onlyBoundsOptions.inDither = true;//optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		// A width or height of -1 means the bounds pass could not read the image, and null is
		// returned.
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;
		//图片分辨率以768x1024为标准
		float hh = 1024f;//这里设置高度为1024f
		float ww = 768f;//这里设置宽度为768f
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (originalWidth / ww);
		} else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (originalHeight / hh);
		}
		if (be <= 0)
			be = 1;
		//比例压缩
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = be;//设置缩放比例
		bitmapOptions.inDither = true;//optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
		input = ac.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG into the root of external storage under bitName. Create and open
	 * errors are swallowed, and a failed open skips the write.
	 */
	public void saveMyBitmap(Bitmap bitmap, String bitName) {
		File f = new File(Environment.getExternalStorageDirectory(), bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
		}
		if (null != fOut) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
			}
			try {
				fOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deletes every camera file named in mFileName from the external storage root and ignores all
	 * errors. It is called from onDestroy.
	 */
	private void delMyBitmap() {
		try {
			if (mFileName == null) {
				return;
			}
			for (String photoUri : mFileName) {
				File mFileOne = new File(Environment.getExternalStorageDirectory(), photoUri);
				if (mFileOne.isFile()) {
					if (mFileOne.exists()) {
						mFileOne.delete();
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private Uri mImageUri;  
    private int FILECHOOSER_RESULTCODE = 5;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Scan results are read before the resultCode check whenever data is present.
		// JSONObject.quote makes a JS string literal, and a missing extra becomes the text "null".
		// Example: vin ABC loads scanVinCallback("ABC").
		if (requestCode == 1003 && data != null) { // 车牌识别
			String cpai = data.getStringExtra("cpai");
			webView.loadUrl("javascript:scanCpaiCallback(" + JSONObject.quote(String.valueOf(cpai)) + ")");
			return;
		}

		if (requestCode == 1002 && data != null) { // vin识别
			String vin = data.getStringExtra("vin");
			webView.loadUrl("javascript:scanVinCallback(" + JSONObject.quote(String.valueOf(vin)) + ")");
			return;
		}
		try {
			// A cancelled or failed picker answers the pending input with null so the page can
			// open it again.
			if (resultCode != RESULT_OK) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				return;
			}
			Uri uri = null;
			if (requestCode == FILECHOOSER_RESULTCODE || requestCode == TAKE_PHOTO_ALBUM) {
				if (mUploadMessage == null) {
					return;
				}
				if (data != null && resultCode == RESULT_OK) {
					uri = data.getData();
				}
			} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
				if (mUploadMessage == null) {
					return;
				}
				if (mImageUri == null) {
					return;
				}
				uri = mImageUri;
				Bitmap bitmap = null;
				try {
					bitmap = getBitmapFormUri(this, mImageUri);
				} catch (Exception e) {

				}
				if (bitmap != null) {
					saveMyBitmap(bitmap, mFileName.getLast());
				}
			}

			if (uri == null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			} else {
				if (uri.toString().contains("content://") && (requestCode != TAKE_PHOTO_REQUEST_CODE)) {
					mUploadMessage.onReceiveValue(new Uri[]{uri});
					mUploadMessage = null;
				} else {
					String path = FileUtils.getPath(this, uri);
					if (TextUtils.isEmpty(path)) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					} else {
						Uri[] result = new Uri[]{Uri.parse("file://" + path)};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mUploadMessage.onReceiveValue(new Uri[]{result[0]});
						} else {
							mUploadMessage.onReceiveValue(result);
						}
						mUploadMessage = null;
					}
				}
			}


		} catch (Throwable e) {

		}

	}

    /**
     * The listener is set before the call. Only return_code "00" counts as success; it reports the
     * order through posModel.pos and calls payCallback() with no arguments. type "2" sends codePay
     * and anything else sends cardPay.
     */
    private void toPayApp(String orderid, String type, String amount){

		// 初始化支付SKD
		final PaySDK paySDK = PaySDKFactory.getInstance(WebViewActivity.this);
		paySDK.setPayListener(new PayListener() {

			@Override
			public void onSuccess(Map<String, Object> rspParams) {

				Log.i("TAG", "支付完成...返回成功信息 = " + rspParams);

				if (rspParams.get("return_code") != null && rspParams.get("return_code").toString().equals("00")) {

					posModel.pos(orderid);
					webView.loadUrl("javascript:payCallback()");
				}

			}

			@Override
			public void onFail(String errMsg) {
				Log.i("TAG", "支付完成...返回失败信息 = " + errMsg);
				Toast.makeText(WebViewActivity.this, errMsg, Toast.LENGTH_LONG).show();
			}

		});
		if (map.get("mchntNo") != null && map.get("terminalNo") != null) {

			if (orderid != null) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("transactionId", orderid);
				data.put("mchntNo", map.get("mchntNo"));
				data.put("phone", map.get("phone"));
				data.put("opeNum", map.get("opeNum"));
				data.put("terminalNo", map.get("terminalNo"));
				data.put("mchntName", map.get("mchntName"));
				if (type.equals("2")) {
					data.put("transType", "codePay");
				} else {
					data.put("transType", "cardPay");
				}
				data.put("trans_type", "consume");
				data.put("appid", "1000000001");
				map.put("order_id",orderid);
				Log.i("TAG", "往支付app发送的数据data = " + data);
				// Hands the data to another app's activity by package and class name through
				// PaySDK, and the outcome comes back to the listener above.
				paySDK.toPayApp(WebViewActivity.this, "com.cibfintech.cib.omnipay", "com.cibfintech.cib.ui.CollectMoney", data);

			} else {
				Toast.makeText(WebViewActivity.this, "获取订单号失败！", Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(WebViewActivity.this, "设置终端账号！", Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same user_ad rule as the back button, but its MainActivity
        // intent also carries CLEAR_TASK.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!TextUtils.isEmpty(user_ad)) {
				final Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				MyRefreshListener.getInstance().onNotity();
				finish();
			} else {
                if (webView.canGoBack()) {
                    webView.goBack(); // 后退

					// The last title is dropped only when it equals the title the WebView reports
					// right after goBack. showRight is re-run with the URL the WebView reports at
					// this point.
					if (!titleList.isEmpty()) {
						showRight(webView.getUrl());
						String titleRemove = titleList.get(titleList.size() - 1);
						if (titleRemove.equals(webView.getTitle())) {
							titleList.remove(titleRemove);
						}
					}
				} else {
					finish();
				}
			}
        }

        // Returns false for every key, including back after it has been handled above.
        return false;

    }

	public void showRight(String webUrl){
		if(menu == null){
			return;
		}

		if(!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(menu.url)){

			String current_url = menu.url;

			if(menu.url.lastIndexOf("?") > 0){
				current_url = menu.url.substring(0, menu.url.lastIndexOf("?"));
			}

			if(!webUrl.startsWith(current_url)){
				top_view_add.setVisibility(View.GONE);
				top_view_share.setVisibility(View.GONE);
				top_view_refresh.setVisibility(View.GONE);
			}else
			{
                if(add != null){
                    top_view_add.setVisibility(View.VISIBLE);
                }else{
                    top_view_add.setVisibility(View.GONE);
                }
                // This path follows only the menu share entry, so a user_share-only share button
                // is hidden on matching pages.
                if(share != null){
                    top_view_share.setVisibility(View.VISIBLE);
                }else{
                    top_view_share.setVisibility(View.GONE);
                }
                if(refresh != null) {
                    top_view_refresh.setVisibility(View.VISIBLE);
                } else{
                    top_view_refresh.setVisibility(View.GONE);
                }
			}

			// The noclose and noback flags are re-applied here only when a menu exists and both
			// URLs are non-empty.
			if (webUrl.contains("noclose=1")) {
				top_view_close.setVisibility(View.GONE);
			} else {
				top_view_close.setVisibility(View.VISIBLE);
			}

			if (webUrl.contains("noback=1")) {
				top_view_back.setVisibility(View.GONE);
			} else {
				top_view_back.setVisibility(View.VISIBLE);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// about http protocol
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		// A null reply means the request failed, and it is shown as a network toast.
		if(jo == null)
		{			
			ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();		
			return;
		}
		// For POS replies, a non-zero error shows the same toast. Success needs no action, because
		// toPayApp already called the page.
		if (url.contains(ApiInterface.POS))
		{
			
			LoginResponse response = new LoginResponse();
			response.fromJson(jo);
			
			if (0 != response.error)
			{
				ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    		toast.show();				
				return;
			}					
			return;				
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// life cycle
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		// Deletes the temporary camera files and detaches from PosModel before the WebView is torn
		// down. The WebView is removed from its parent before destroy().
		delMyBitmap();
		posModel.removeResponseListener(this);
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			ViewGroup viewGroup = (ViewGroup) webView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(webView);
			}
			webView.destroy();
		}
		super.onDestroy();
	}

	public SharedPreferences shared;
	public SharedPreferences.Editor editor;
	/**
	 * Shared by every share dialog and only shows a toast. Page-driven shares get no shareCallback
	 * on success, error or cancel.
	 */
	UMShareListener uMShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(WebViewActivity.this,"分享成功",Toast.LENGTH_LONG).show();
		}


		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(WebViewActivity.this,"分享失败",Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(WebViewActivity.this,"您取消了分享",Toast.LENGTH_LONG).show();
		}
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

	};

	/**
	 * Starts this activity with only WEBURL set, so there is no menu, share or ad behaviour.
	 */
	public static void openWebView(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.WEBURL, url);
		context.startActivity(intent);
	}

}
