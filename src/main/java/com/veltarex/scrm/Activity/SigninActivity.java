/*
 * Runs a sign-in screen that checks the account and password fields, encrypts the password with an
 * RSA public key read from assets, Base64-encodes it and hands both to the shared UserModel's
 * login call. The reply comes back through OnMessageResponse, which re-enables the login button,
 * closes the progress dialog and, on success, opens SplashActivity and finishes. The button's
 * enabled state and the dialog are shared by the click handler, the reply handler, the text
 * watcher and the back-key handler. The activity listens to the model from onCreate and again on
 * every onResume, stops on a second back press and in onDestroy, and also closes when an EventBus
 * Message with what 0 arrives. Focus and keyboard-layout listeners scroll the ScrollView so the
 * fields and the button stay visible above the soft keyboard.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.vondear.rxtool.RxBarTool;
import com.vondear.rxtool.RxDeviceTool;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.LogUtils;
import com.veltarex.scrm.Utils.PermissionUtils;
import com.veltarex.scrm.Utils.StatusBarUtil;
import com.veltarex.scrm.ZhuanApp;

import java.io.InputStream;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as server-reply, click, focus and text listener for both fields, so each
 * callback tells its source apart by comparing view ids or view references.
 */
public class SigninActivity extends BaseActivity implements BusinessResponse, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private EditText mPassword;
    private EditText mUsername;
    private MyProgressDialog dialog;
    /**
     * Private "user_info" preferences; onResume reads its "username" entry to fill in the account
     * field.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    /**
     * Shared model from UserModel.getInstance; because this activity is added as a response
     * listener, login replies reach OnMessageResponse.
     */
    private UserModel mUserModel;
    /**
     * Disabled while a login request is pending and whenever either field is empty; re-enabled by
     * a reply, by typing into both fields or by the second back press.
     */
    private Button mLogin;
    private LinearLayout mFindpass;
    private LinearLayout mReg;
    private LinearLayout mService;
    private ImageView clearEditText;//清除账号文本
    private ImageView changePasswordHideShow;//切换隐藏密码
    private LinearLayout root_layout;//根布局
    private ScrollView scrollView;//滚动布局
    private LinearLayout ll_root;
    private FrameLayout bottom_cell;
    private View username_line;
    private View password_line;
    @Override
    public int getStatusBarColor() {
        return super.getStatusBarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0_signin);

        //1.StatusBar设置
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //2.StatusBar设置
        StatusBarUtil.setTranslucentStatus(this);
        //3.StatusBar设置
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.che_color_4));

        //cookie
        CookieSyncManager.createInstance(ZhuanApp.getInstance().getApplicationContext());
        // Clears every cookie the WebView cookie store holds each time this screen is created, so
        // pages opened from here start with no cookies.
        CookieManager.getInstance().removeAllCookie();


        mShared = getSharedPreferences("user_info", MODE_PRIVATE);
        mEditor = mShared.edit();
        mUsername = (EditText) findViewById(R.id.et_mobile);
        mPassword = (EditText) findViewById(R.id.et_verify_code);
        mUsername = (EditText) findViewById(R.id.et_mobile);

        mLogin = (Button) findViewById(R.id.btn_login);

        //监听软键盘事件所在布局
        root_layout = (LinearLayout) findViewById(R.id.root_layout);
        // The keyboard watcher is attached only when the layout contains root_layout.
        if (root_layout != null){
            root_layout.getViewTreeObserver().addOnGlobalLayoutListener(rootListener);//软键盘是否弹出监听
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ViewGroup.LayoutParams layoutParams = ll_root.getLayoutParams();
        // Makes the inner layout exactly as tall as the real display minus the status bar, e.g.
        // 2340 - 80 = 2260 px, so it fills the visible screen inside the ScrollView.
        layoutParams.height = getDisplayMetrics(this).heightPixels - RxBarTool.getStatusBarHeight(this);
        ll_root.setLayoutParams(layoutParams);

        bottom_cell = (FrameLayout) findViewById(R.id.bottom_cell);

        mFindpass = (LinearLayout) findViewById(R.id.findpass);
        mReg = (LinearLayout) findViewById(R.id.reg);
        mService = (LinearLayout) findViewById(R.id.service);

        clearEditText = (ImageView) findViewById(R.id.clearEditText);
        changePasswordHideShow = (ImageView) findViewById(R.id.changePasswordHideShow);
        // The tag records the password visibility: "0" is hidden and "1" is shown; onClick flips
        // it together with the input type and icon.
        changePasswordHideShow.setTag("0");

        username_line = findViewById(R.id.username_line);
        password_line = findViewById(R.id.password_line);

        //设置监听
        mUsername.setOnFocusChangeListener(this);
        mPassword.setOnFocusChangeListener(this);
        mUsername.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mUsername.setOnClickListener(this);
        mPassword.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mFindpass.setOnClickListener(this);
        mReg.setOnClickListener(this);
        mService.setOnClickListener(this);
        clearEditText.setOnClickListener(this);
        changePasswordHideShow.setOnClickListener(this);

        // Shown while a login request is pending; OnMessageResponse or the second back press
        // dismisses it.
        dialog = new MyProgressDialog(this, "登录中...");

        mUserModel = UserModel.getInstance(this);
        mUserModel.addResponseListener(this);

        // Registers for EventBus delivery to onEvent; onDestroy unregisters, which must happen
        // before the activity is gone.
        EventBus.getDefault().register(this);

        // Posting to a new Handler on the main thread delays the permission prompt until after
        // onCreate returns; request code 1 is passed to PermissionUtils.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                };
                //request permission
                PermissionUtils.showDialogForPermission(SigninActivity.this, 1, permissions);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both texts are read on every click, even when the click is not the login button.
        final String username = mUsername.getText().toString();
        final String pw = mPassword.getText().toString();

        switch (v.getId()) {
            case R.id.clearEditText://清除账号文本
                mUsername.setText("");
                break;
            case R.id.changePasswordHideShow://切换隐藏密码
                 if ("0".equals(changePasswordHideShow.getTag())) {
                    //输入密码明文显示
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    changePasswordHideShow.setImageResource(R.drawable.icon_hide_normal);
                    changePasswordHideShow.setTag("1");
                } else if ("1".equals(changePasswordHideShow.getTag())) {
                    //输入密码暗文显示
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    changePasswordHideShow.setImageResource(R.drawable.icon_show_normal);
                    changePasswordHideShow.setTag("0");
                }
                break;
            case R.id.btn_login:

                // A network value of 0 is treated as no connection, and no request is made.
                if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ("".equals(username)) {
                    ToastView toast = new ToastView(this, "请输入手机号或帐号");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mUsername.requestFocus();
                } else if ("".equals(pw)) {
                    ToastView toast = new ToastView(this, "密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mPassword.requestFocus();
                } else {
                    // Hides the keyboard through the account field's window token before the
                    // request starts.
                    CloseKeyBoard();

                    // If loading the key or encrypting throws, no login request is sent, the
                    // dialog is not shown and the button stays enabled; a toast reports it.
                    try {
                        //1.加载出公钥文件(从assets文件夹中获取到测试用的key,然后，用RSAUtils的loadPublicKey方法生成公钥对象)
                        InputStream inPublic = this.getAssets().open("public_key_development.pem");
                        PublicKey publicKey = RSAUtils.loadPublicKey(inPublic);
                        //2.通过公钥对原文进行加密，获得加密字节数组
                        byte[] encryptByte = RSAUtils.encryptData(pw.getBytes("UTF-8"), publicKey);
                        //3.由于encryptByte字节数组中包含系统不能识别的字符，所以通过Base64转换编码为字符串,不会出现任何乱码
                        String afterencrypt = Base64Utils.encode(encryptByte);
                        //将加密后的密码发送至服务器进行校检
                        mUserModel.login(username, afterencrypt);

                        if (!dialog.isShowing()) {//防止重复弹出
                            dialog.show();
                        }

                        // Disabling the button blocks a second request while this one is pending,
                        // but typing into either field re-enables it through afterTextChanged.
                        mLogin.setEnabled(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        ToastView toast = new ToastView(this, "密码加密失败，请稍候重试");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
                break;
            case R.id.findpass:
                Intent i = new Intent(SigninActivity.this, WebViewActivity.class);
                // Builds the page address from the host URL, a fixed page path and this app's
                // package name as a query parameter; the registration and service cases below
                // follow the same pattern.
                i.putExtra("weburl", BeeQuery.hostUrl() + "mmalls/resetpassword.html?package=" + this.getPackageName());
                startActivity(i);
                break;
            case R.id.reg:
                Intent j = new Intent(SigninActivity.this, WebViewActivity.class);
                j.putExtra("weburl", BeeQuery.hostUrl() + "mmalls/apply.html?package=" + this.getPackageName());
                startActivity(j);
                break;
            case R.id.service:
                Intent k = new Intent(SigninActivity.this, WebViewActivity.class);
                k.putExtra("weburl", BeeQuery.hostUrl() + "mmalls/customerSer.html?package=" + this.getPackageName());
                startActivity(k);
                break;

            default:
                break;
        }
    }

    /**
     * Runs for every reply the model delivers to this listener; the button and dialog are reset
     * first, even for a null body or a URL other than login.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        mLogin.setEnabled(true);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // With a null body nothing more happens, so the user stays on this screen with the button
        // usable again.
        if (jo == null) {
            return;
        }
        if (url.contains(ApiInterface.LOGIN)) {
            LoginResponse response = new LoginResponse();
            response.fromJson(jo);
            // An error code of 0 counts as a successful login; the static SplashActivity flag is
            // cleared before SplashActivity starts, and this screen finishes so back does not
            // return to it.
            if (response.error == 0) {
                SplashActivity.isClick = false;
                startActivity(new Intent(SigninActivity.this, SplashActivity.class));

                finish();
            } else {
                // Any other code puts focus back on the password field so it can be entered again.
                mPassword.requestFocus();
            }
        }
    }

    private void CloseKeyBoard() {
        // Hides the soft keyboard only if it belongs to the window of the account field's view.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The second back press detaches the screen from login responses; coming back attaches it
        // again.
        mUserModel.addResponseListener(this);

        // A saved account name fills the field and sends focus to the password; an empty or
        // missing entry leaves the field as it is.
        String username = mShared.getString("username", "");
        if (!TextUtils.isEmpty(username)) {
            mUsername.setText(username);
            mPassword.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops model callbacks and EventBus delivery before the activity is torn down.
        mUserModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Casts every event posted to this subscriber to android.os.Message; what 0 closes this screen
     * and other codes are ignored.
     */
    public void onEvent(Object event) {
        Message message = (Message) event;
        if (message.what == 0) {
            finish();
        }
    }

    /**
     * True for three seconds after the first back press; while it is set, a second press sends the
     * app to the background.
     */
    private boolean isExit = false;
    /**
     * Created on the main thread, so its delayed message runs there and clears isExit.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!isExit) {
                isExit = true;
                ToastView toast = new ToastView(getApplicationContext(), getString(R.string.exit_again));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Example: a press at 0 s sets the flag, a press at 2 s takes the else branch, and
                // a press at 4 s shows the toast again because the message cleared the flag at 3
                // s.
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                // The second back press detaches this screen from login responses until it
                // resumes, resets the button and dialog, and sends the task to the background
                // without finishing the activity.
                mUserModel.removeResponseListener(this);

                mLogin.setEnabled(true);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Moves the whole task to the back rather than finishing, so onResume later runs
                // again on this same instance.
                moveTaskToBack(true);
            }
            // Back presses return false without calling super.onKeyDown, and other keys also
            // return false without it.
            return false;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field's underline gets one color and the other field's underline another,
        // and the caret moves to the end of the focused text.
        if (v == mUsername&&hasFocus==true) {
            LogUtils.d("SigninActivity","mUsername hasFocus:"+hasFocus);
            username_line.setBackgroundColor(this.getResources().getColor(R.color.che_color_3));
            password_line.setBackgroundColor(this.getResources().getColor(R.color.ec_black));
            mUsername.setSelection(mUsername.getText().length());
        }else if (v == mPassword&&hasFocus==true) {
            LogUtils.d("SigninActivity","mPassword hasFocus:"+hasFocus);
            username_line.setBackgroundColor(this.getResources().getColor(R.color.ec_black));
            password_line.setBackgroundColor(this.getResources().getColor(R.color.che_color_3));
            mPassword.setSelection(mPassword.getText().length());
        }

        // hasFocus is read after the change, so the scroll is posted whichever field now holds
        // focus.
        if (mUsername.hasFocus()) {
            LogUtils.d("SigninActivity","mUsername scrollView post");
            //自动滚动2（控件的位置）
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The jump puts the view at the login button's top edge at once, and the
                    // smooth scroll to the same point follows; posting runs both after pending
                    // layout so getTop is current.
                    scrollView.scrollTo(0, mLogin.getTop());
                    scrollView.smoothScrollTo(0, mLogin.getTop());
                }
            });
        }else if(mPassword.hasFocus()){
            LogUtils.d("SigninActivity","mPassword scrollView post");
            //自动滚动2（控件的位置）
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, mLogin.getTop());
                    scrollView.smoothScrollTo(0, mLogin.getTop());
                }
            });
        }





    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.d("SigninActivity","beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.d("SigninActivity","onTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.d("SigninActivity","afterTextChanged");
        // The button is enabled only when both fields are non-empty; this runs after every edit in
        // either field.
        if(!TextUtils.isEmpty(mUsername.getText().toString()) && !TextUtils.isEmpty(mPassword.getText().toString())){
            mLogin.setEnabled(true);
        }else{
            mLogin.setEnabled(false);
        }
        // Keeps the caret at the end of whichever field has focus after each edit.
        if (mUsername.hasFocus()) {
            mUsername.setSelection(mUsername.getText().length());
        }else if(mPassword.hasFocus()){
            mPassword.setSelection(mPassword.getText().length());
        }
    }


    /**
     * Guesses whether the soft keyboard is open from how much shorter root_layout is than its root
     * view.
     */
    ViewTreeObserver.OnGlobalLayoutListener rootListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Example: a root view of 2340 px and a layout of 1400 px give 940, which is above the
            // 200 px threshold.
            int heightDiff = root_layout.getRootView().getHeight() - root_layout.getHeight();
            LogUtils.d("SigninActivity","onGlobalLayout heightDiff:"+heightDiff);
            /**
             * 高度变化大于200 : 显示软键盘
             */
            if (heightDiff > 200) {
                //自动滚动1（像素的高度）
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to a quarter of the screen height, e.g. 2340 / 4 = 585 px, so
                        // the form moves up above the keyboard.
                        scrollView.scrollTo(0, RxDeviceTool.getScreenHeight(SigninActivity.this) / 4);
                        scrollView.smoothScrollTo(0, RxDeviceTool.getScreenHeight(SigninActivity.this) / 4);

                    }
                });
            }
        }
    };

    /**
     * 获取屏幕高宽
     */
    public static DisplayMetrics getDisplayMetrics(Context context){
        // On API 17 and above, getRealMetrics returns the full display size including system bars;
        // older versions use getMetrics, which leaves out decoration areas.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT > 16) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

}
