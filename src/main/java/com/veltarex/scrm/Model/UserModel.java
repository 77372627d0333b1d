/*
 * Holds the signed-in user and sends the account requests: login, avatar upload and password
 * change. A lazily created singleton on the application context keeps the user in a static field
 * and mirrors it in shared preferences and SESSION. Login writes all three stores, logout clears
 * all three, and isLogin requires all of them to agree. Each request method checks connectivity,
 * returns early if the same endpoint is already in flight, and then sends its params with a
 * progress dialog and parses the reply in an anonymous callback.
 */
package com.veltarex.scrm.Model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.AvatarResponse;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.Protocol.bean.PasswordResponse;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.ZhuanApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel {
	private static UserModel instance = null;

	/**
	 * Set only by a successful login and cleared by logout. While it is null, the static getters
	 * return empty strings.
	 */
	public static USER user;
	public static String getDefault_store_id() {
		if (null != user) {
			return user.getDefault_store_id();
		} else {
			return "";
		}
	}

	public static String getToken() {
		if (null != user) {
			return user.getToken();
		} else {
			return "";
		}
	}

	private UserModel(Context context) {
		super(context);
	}

	/**
	 * Each call rebinds the shared instance to the given activity, so the no-network toast uses
	 * the most recent caller's activity.
	 */
	public static UserModel getInstance(Activity activity) {
		if (null == instance) {
			instance = new UserModel(ZhuanApp.getInstance());
		}

		instance.setActivity(activity);

		return instance;
	}

	/**
	 * This check has a side effect. If the preference flag, the stored user JSON, the in-memory
	 * user, or the SESSION uid or token is missing, logout runs and wipes the rest. For example,
	 * with isLogin true in preferences but user null, this returns false and rewrites isLogin to
	 * false.
	 */
	public boolean isLogin() {
		boolean isLogin = shared.getBoolean("isLogin", false);
		boolean containsUser = shared.contains("user");

		if (isLogin && containsUser && null != user
				&& !TextUtils.isEmpty(SESSION.getInstance().uid)
				&& !TextUtils.isEmpty(SESSION.getInstance().token)) {
			return true;
		} else {
			logout();
			return false;
		}
	}

	// 清除登录信息
	public void logout() {
		// uid and token are overwritten with empty strings rather than removed, so a contains
		// check on those keys still succeeds. commit writes synchronously.
		editor.putBoolean("isLogin", false);
		editor.remove("user");
		editor.putString("uid", "");
		editor.putString("token", "");
		editor.commit();
		user = null;
		SESSION.getInstance().uid = "";
		SESSION.getInstance().token = "";
	}

	// 登录
	public void login(final String username, final String password) {
		boolean noNetwork;

		noNetwork = ZalteZaApp.getInstance().getNetwork() == 0;
		// http请求前 首先判断网络是否有连接，有，进行数据获取，无，提示并返回
		if (noNetwork) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// On error 0 the user is stored in memory, in SESSION and in preferences before
		// OnMessageResponse runs, so listeners can read getToken at once. Listeners are also
		// notified on errors and on a null body.
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// 回调父类callback
					UserModel.this.callback(this, url, jo, status);
					// 返回数据不为空 显示数据
					if (jo != null) {
						LoginResponse response = new LoginResponse();
						response.fromJson(jo);
						if (response.error == 0) { // response.error=0表示：返回正确//
													// 处理并显示数据

							user = response.data;
							SESSION.getInstance().uid = response.data.user_id;
							SESSION.getInstance().token = response.data
									.getToken(); // 保存登录回话Id， 保存个人信息
							editor.putBoolean("isLogin", true);
							editor.putString("username", username);
							// The user is kept as JSON text, and isLogin only checks that this key
							// exists.
							editor.putString("user", user.toJson().toString());
							editor.putString("uid", response.data.user_id);
							editor.putString("token", response.data.getToken());

							editor.putString("head_image",
									response.data.head_image);
							editor.commit();

							// reg is called only after commit, once the login state is persisted.
							user.reg();
						} else { // 返回错误，显示错误信息
							UserModel.this.callback(url, response.error, response.msg);
						}
					}
					OnMessageResponse(url, jo, status); // 数据回调
				} catch (JSONException e) {
				}
			}
		};

		// 同一请求发送中，直接返回，不重新发请求
		if (isSendingMessage(ApiInterface.LOGIN)) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		// isPosPay becomes 1 when any installed package name starts with the prefix passed to
		// isAppInstalled, otherwise it stays 0.
		int isPosPay = 0;
		if (isAppInstalled(mContext, "com.cibfintech.cib")) {
			isPosPay = 1;
		} 
		params.put("isPosPay", isPosPay);
		
		// push_id is sent only when the registration id is non-empty.
		String registrationID = JPushInterface.getRegistrationID(mContext);
		if (!TextUtils.isEmpty(registrationID)) {
			params.put("push_id", registrationID);
		}

		callback.url(ApiInterface.LOGIN).type(JSONObject.class).params(params);
		// JSON数据请求，开启进度条
		ajaxProgress(callback, "登录中");
	}

	/**
	 * 检测是否安装了包名以该前缀开头的应用
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		// Matches by prefix, not equality: com.example also matches com.example.app. Each call
		// scans all installed packages, and a null list gives false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.startsWith(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	// 发送头像
	public void avatar(File file) {
		boolean noNetwork;

		noNetwork = ZalteZaApp.getInstance().getNetwork() == 0;
		// http请求前 首先判断网络是否有连接，有，进行数据获取，无，提示并返回
		if (noNetwork) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// Unlike login, listeners are notified only on error 0, and always with the AVATAR
		// constant as url. A nonzero error goes to the error callback, and a null body notifies no
		// one.
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// 回调父类callback
					UserModel.this.callback(this, url, jo, status);
					if (jo != null) {
						AvatarResponse response = new AvatarResponse();
						response.fromJson(jo);
						if (response.error == 0) { // 返回正确 数据回调
							OnMessageResponse(ApiInterface.AVATAR, jo, status);
						} else { // 返回错误，显示错误信息
							UserModel.this.callback(url, response.error, response.msg);
						}
					}
				} catch (JSONException e) {
				}
			}
		};

		// 同一请求发送中，直接返回，不重新发请求
		if (isSendingMessage(ApiInterface.AVATAR)) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("head_img", file);

		callback.url(ApiInterface.AVATAR).type(JSONObject.class)
				.params(params);
		// JSON数据请求，开启进度条
		ajaxProgress(callback, "");
	}

	// 修改密码
	public void password(String oldPassword, String newPassword) {
		boolean noNetwork;

		noNetwork = ZalteZaApp.getInstance().getNetwork() == 0;
		// http请求前 首先判断网络是否有连接，有，进行数据获取，无，提示并返回
		if (noNetwork) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// As with avatar, listeners hear only successful replies. A null body or a nonzero error
		// never reaches OnMessageResponse.
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// 回调父类callback
					UserModel.this.callback(this, url, jo, status);
					if (jo != null) {
						PasswordResponse response = new PasswordResponse();
						response.fromJson(jo);
						if (response.error == 0) { // 返回正确 数据回调
							OnMessageResponse(url, jo, status);
						} else { // 返回错误，显示错误信息
							UserModel.this.callback(url, response.error, response.msg);
						}
					}
				} catch (JSONException e) {
				}
			}
		};

		// 同一请求发送中，直接返回，不重新发请求
		if (isSendingMessage(ApiInterface.PASSWORD)) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);

		callback.url(ApiInterface.PASSWORD).type(JSONObject.class)
				.params(params);
		// JSON数据请求，开启进度条
		ajaxProgress(callback, "修改中");
	}

}
