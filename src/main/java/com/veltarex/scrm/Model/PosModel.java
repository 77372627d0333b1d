/*
 * Queries the server for a POS payment transaction by order id. A single shared instance is
 * created lazily on the application context and rebound to the calling activity on every
 * getInstance call. pos checks connectivity first, then skips the call if a POS request is already
 * in flight, then sends order_id asynchronously. Its callback runs the base handler, reports a
 * nonzero error code, and forwards the raw JSON to listeners.
 */
package com.veltarex.scrm.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.ZhuanApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosModel extends BaseModel {
	public static PosModel instance = null;
	private Context context;

	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

	public static USER user;

	private PosModel(Context context) {
		super(context);
		this.context = context;
		mShared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
	}

	/**
	 * Not synchronized. The activity set here is the one used for the no-network toast, so the
	 * most recent caller's activity wins.
	 */
	public static PosModel getInstance(Activity activity) {
		if (null == instance) {
			instance = new PosModel(ZhuanApp.getInstance());
		}

		instance.setActivity(activity);

		return instance;
	}

	// Pos支付交易查询
	public void pos(String order_id) {
		boolean noNetwork;
		noNetwork = ZalteZaApp.getInstance().getNetwork() == 0;
		// http请求前 首先判断网络是否有连接，有，进行数据获取，无，提示并返回
		if (noNetwork) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// Listeners get OnMessageResponse even when the server reports an error or the body is
		// null. In the error case the error report runs first.
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// 回调父类callback
					PosModel.this.callback(this, url, jo, status);
					if (jo != null) {
						LoginResponse response = new LoginResponse();
						response.fromJson(jo);
						if (response.error != 0) { // 返回错误，显示错误信息
							PosModel.this.callback(url, response.error, response.msg);
						}
					}
					OnMessageResponse(url, jo, status); // 数据回调
				} catch (JSONException e) {
				}
			}
		};

		// 同一请求发送中，直接返回，不重新发请求
		if (isSendingMessage(ApiInterface.POS)) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);

		callback.url(ApiInterface.POS).type(JSONObject.class).params(params);
		ajax(callback);
	}
}
