/*
 * Lets a signed-in user change the password. onClick checks the three fields, encrypts the old and
 * new passwords with an RSA public key read from the app assets, Base64-encodes them and passes
 * them to the shared UserModel. The model replies through OnMessageResponse, which reaches this
 * screen because onCreate registers it as a listener and onDestroy removes it. On success it
 * clears the saved login and the SESSION singleton and restarts from SplashActivity. On the
 * change-password error code it puts focus back on the old-password field.
 */
package com.veltarex.scrm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.ENUM_ERROR_CODE;
import com.veltarex.scrm.Protocol.bean.PasswordResponse;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.ZhuanAppConst;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity
        extends BaseActivity
        implements BusinessResponse, OnClickListener {

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mReNewPassword;

    private FrameLayout common_toolbar;
    private TextView mTitle;
    private ImageView mBack;
    private Button mSave;
    private UserModel mUserModel;
    /**
     * This is the preferences file named by ZhuanAppConst.USERINFO, which ZhuanApp.getCacheUserId
     * also reads. Clearing it here therefore changes what the whole app sees as the cached user.
     */
    private SharedPreferences mShared;
    private Editor mEditor;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.c13_edit_password);

        mShared = getSharedPreferences(ZhuanAppConst.USERINFO, MODE_PRIVATE);
        mEditor = mShared.edit();

        common_toolbar = (FrameLayout) findViewById(R.id.common_toolbar);
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText("修改密码");
        mBack = (ImageView) findViewById(R.id.top_view_back);
        mOldPassword = (EditText) findViewById(R.id.old_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mReNewPassword = (EditText) findViewById(R.id.re_new_password);
        mSave = (Button) findViewById(R.id.save);

        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mUserModel = UserModel.getInstance(this);
        // The model keeps this activity as a listener until onDestroy removes it, so every request
        // result from the model reaches OnMessageResponse.
        mUserModel.addResponseListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Results for other requests also arrive here, so only replies whose URL contains the
        // PASSWORD endpoint are handled.
        if (url.contains(ApiInterface.PASSWORD)) {
            PasswordResponse response = new PasswordResponse();
            response.fromJson(jo);
            // An error value of 0 means the change was accepted. Any other code except
            // CHANGE_PASS_ERROR is ignored without feedback.
            if (response.error == 0) {
                ToastView toast = new ToastView(this, getString(R.string.change_password_success));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // 修改成功后清除本地登录状态
                mEditor.putBoolean("isLogin", false);
                // The uid is blanked to "" rather than removed. ZhuanApp.getCacheUserId then fails
                // to parse "" and returns 0, the same as for a missing uid.
                mEditor.remove("user");
                mEditor.putString("uid", "");
                mEditor.putString("token", "");
                mEditor.commit();

                // commit() writes synchronously, so these reads already see the blanked values and
                // SESSION ends up with "" for both uid and token.
                SESSION.getInstance().uid = mShared.getString("uid", "");
                SESSION.getInstance().token = mShared.getString("token", "");

                // Resets the static flag on SplashActivity before that screen is started again.
                SplashActivity.isClick = false;

                startActivity(new Intent(this, SplashActivity.class));
                finish();

            } else if (response.error == ENUM_ERROR_CODE.CHANGE_PASS_ERROR.value()) {
                mOldPassword.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, including the back button.
        // Surrounding spaces are never part of the password, so "  abc123 " counts as six
        // characters.
        String oldPassword = mOldPassword.getText().toString().trim();
        String newPassword = mNewPassword.getText().toString().trim();
        String reNewPassword = mReNewPassword.getText().toString().trim();

        switch (v.getId()) {
            case R.id.save:
                // The checks run in order: old empty, old length, new empty, new length, then the
                // retyped match. The first failure shows one toast, focuses that field and breaks
                // out, so nothing is sent.
                if ("".equals(oldPassword)) {
                    ToastView toast = new ToastView(this, "密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mOldPassword.requestFocus();
                    mOldPassword.setText("");
                    break;
                }

                // The length is counted after trimming, and the bounds are inclusive. "12345" is
                // rejected, while "123456" and a 16-character value pass.
                if (oldPassword.length() < 6 || oldPassword.length() > 16) {
                    ToastView toast = new ToastView(this, "密码长度6~16位");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mOldPassword.requestFocus();
                    break;
                }
                if ("".equals(newPassword)) {
                    ToastView toast = new ToastView(this, "新密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mNewPassword.requestFocus();
                    mNewPassword.setText("");
                    break;
                }

                if (newPassword.length() < 6 || newPassword.length() > 16) {
                    ToastView toast = new ToastView(this, "密码长度6~16位");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mNewPassword.requestFocus();
                    break;
                }

                // Both values were trimmed above, and the comparison is case-sensitive. "Abc123"
                // and "abc123" therefore count as different.
                if (!newPassword.equals(reNewPassword)) {
                    ToastView toast = new ToastView(this, getString(R.string.two_passwords_differ_hint));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mReNewPassword.requestFocus();
                    break;
                }

                // RSA加密
                try {
                    // The key is loaded from the asset on every save, and the same key encrypts
                    // both passwords.
                    PublicKey publicKey = RSAUtils.loadPublicKey(this.getAssets().open("public_key_development.pem"));
                    // The UTF-8 bytes are encrypted and then Base64-encoded, so the ciphertext can
                    // be passed to the model as an ordinary String.
                    newPassword = Base64Utils.encode(RSAUtils.encryptData(newPassword.getBytes("UTF-8"), publicKey));
                    oldPassword = Base64Utils.encode(RSAUtils.encryptData(oldPassword.getBytes("UTF-8"), publicKey));
                }
                catch (Exception e) {
                    // Any failure while loading the key or encrypting ends here. The break skips
                    // the password call, so no request is made.
                    e.printStackTrace();
                    ToastView toast = new ToastView(this, "密码加密失败，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }

                // The request is asynchronous. Its outcome comes back later through
                // OnMessageResponse, not from this call.
                mUserModel.password(oldPassword, newPassword);

                break;
            case R.id.top_view_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so the model stops calling back into a
        // finished activity.
        mUserModel.removeResponseListener(this);
        super.onDestroy();
    }
}
