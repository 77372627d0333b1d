/*
 * Requests home-screen data from the server: store home data, an ad, version info, a car-owner
 * lookup by "cpai", and AI helper tips. Each request method first checks connectivity and returns
 * if the same URL is already in flight. It then sends a BeeCallback that parses the reply into a
 * bean, stores the bean in a public field, and notifies listeners through OnMessageResponse.
 * Server error codes go to callback(url, error, msg) instead. Only home data is cached in the
 * "user_info" preferences, and data() replays that cache when offline. A single instance bound to
 * the application context is shared, and getInstance rebinds the current activity on every call.
 */
package com.veltarex.scrm.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.AD;
import com.veltarex.scrm.Protocol.bean.AdResponse;
import com.veltarex.scrm.Protocol.bean.AiResponse;
import com.veltarex.scrm.Protocol.bean.CAR_OWNER_DATA;
import com.veltarex.scrm.Protocol.bean.CarOwnerResponse;
import com.veltarex.scrm.Protocol.bean.HOME_DATA;
import com.veltarex.scrm.Protocol.bean.HomeResponse;
import com.veltarex.scrm.Protocol.bean.VERSION;
import com.veltarex.scrm.Protocol.bean.VersionResponse;
import com.veltarex.scrm.ZhuanApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel extends BaseModel {

    public CAR_OWNER_DATA car_owner_data;
    public AiResponse aiResponse;
	public AD ad;

	public HOME_DATA home_data;

	public VERSION version;

	/**
	 * Created lazily on the application context, so it outlives any single activity. Only the
	 * activity reference changes between callers.
	 */
	public static HomeModel instance = null;
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

	public static HomeModel getInstance(Activity activity) {
		if (instance == null) {
			instance = new HomeModel(ZhuanApp.getInstance());
		}
		// Rebound on every call, so mActivity, which this class uses for toasts, is always the
		// most recent caller.
		instance.setActivity(activity);
		return instance;
	}

	private HomeModel(Context context) {
		super(context);
		// Uses the same "user_info" file as MessageModel. The editor is created once and reused by
		// every write.
		mShared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
	}

	public void data() {

		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Offline: deliver the last cached home data instead
			String home_data_cache = mShared.getString("home_data", "");
			try {
				if(!TextUtils.isEmpty(home_data_cache)){
					JSONObject jo = new JSONObject(home_data_cache);
					HomeResponse mResponse = new HomeResponse();
					mResponse.fromJson(jo);
					if (mResponse.error == 0) {
						this.home_data = mResponse.data;
						mEditor.putString("home_data",
								jo.toString());
						// The status is null on this offline path, so listeners must accept a null
						// AjaxStatus.
						OnMessageResponse(ApiInterface.HOME, jo, null);
					} else {
						callback(ApiInterface.HOME, mResponse.error, mResponse.msg);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// BaseModel's own callback handling runs first, before the reply is parsed.
					HomeModel.this.callback(this, url, jo, status);
					if (jo != null) {
						HomeResponse mResponse = new HomeResponse();
						mResponse.fromJson(jo);
						// On success the raw JSON is committed to "home_data" before listeners are
						// notified. This is the copy the offline branch above replays later.
						if (mResponse.error == 0) {
							HomeModel.this.home_data = mResponse.data;
							mEditor.putString("home_data",
									jo.toString());
							mEditor.commit();
							OnMessageResponse(url, jo, status);
						} else {
							HomeModel.this.callback(url, mResponse.error, mResponse.msg);
						}
					} else {
						// A null reply is still passed on, so listeners must handle a null
						// JSONObject.
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					// Parse failures are reported as error -1 with a generic retry message.
					HomeModel.this.callback(url, -1, "网络请求失败，请稍候重试");
				}
			}
		};

		String url = ApiInterface.HOME;

		// The in-flight check keys on the bare HOME URL, before the store id is added.
		if (this.isSendingMessage(url)) {
			return;
		}
		
		// Without a logged-in user or a default store the method returns silently, with no toast
		// and no callback.
		if(UserModel.user == null || TextUtils.isEmpty(UserModel.getDefault_store_id())){
		    return;
        }

		// The store id is appended with "&", which assumes HOME already carries a query string;
		// for store id 12 the request goes to HOME + "&store_id=12".
		cb.url(url + "&store_id=" + UserModel.getDefault_store_id()).type(JSONObject.class);

		this.ajax(cb);
	}

	public void ad() {

		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					HomeModel.this.callback(this, url, jo, status);
					if (jo != null) {
						AdResponse mResponse = new AdResponse();
						mResponse.fromJson(jo);
						if (mResponse.error == 0) {
							// The ad is kept only in memory; unlike home data it is not cached for
							// offline use.
							HomeModel.this.ad = mResponse.data;

							OnMessageResponse(url, jo, status);
						} else {
							HomeModel.this.callback(url, mResponse.error, mResponse.msg);
						}
					} else {
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					HomeModel.this.callback(url, -1, "网络请求失败，请稍候重试");
				}
			}
		};

		String url = ApiInterface.AD;

		if (this.isSendingMessage(url)) {
			return;
		}

		cb.url(url).type(JSONObject.class);

		this.ajax(cb);
	}

	public void version() {
		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					HomeModel.this.callback(this, url, jo, status);
					// Here a null reply notifies no one, and JSON errors are swallowed without any
					// error callback, unlike in data() and ad().
					if (jo != null) {
						VersionResponse mResponse = new VersionResponse();
						mResponse.fromJson(jo);
						if (mResponse.error == 0) {
							HomeModel.this.version = mResponse.data;
							OnMessageResponse(url, jo, status);
						} else {
							HomeModel.this.callback(url, mResponse.error, mResponse.msg);
						}
					}
				} catch (JSONException e) {
				}
			}
		};

		String url = ApiInterface.VERSION;

		if (this.isSendingMessage(url)) {
			return;
		}

		// The request is sent with an empty parameter map.
		HashMap<String, Object> params = new HashMap<String, Object>();

		cb.url(url).params(params).type(JSONObject.class);
		this.ajax(cb);
	}

    public void car_owners(String cpai) {
        if (ZalteZaApp.getInstance().getNetwork() == 0) {
            ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    HomeModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        CarOwnerResponse mResponse = new CarOwnerResponse();
                        mResponse.fromJson(jo);
                        if (mResponse.error == 0) {
                            HomeModel.this.car_owner_data = mResponse.data;
                            OnMessageResponse(url, jo, status);
                        } else {
                            HomeModel.this.callback(url, mResponse.error, mResponse.msg);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };

        String url = ApiInterface.CAROWNER;

        if (this.isSendingMessage(url)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The value passed in is sent as the single parameter "cpai".
        params.put("cpai", cpai);

        cb.url(url).type(JSONObject.class).params(params);
        this.ajax(cb);

    }

    public void ai_helper_tips() {
        if (ZalteZaApp.getInstance().getNetwork() == 0) {
            ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    HomeModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        // This reply is parsed with Gson from the JSON text rather than with
                        // fromJson. aiResponse is assigned before the error check, so it holds the
                        // latest reply even when that reply is an error.
                        Gson gson = new Gson();
                        aiResponse = gson.fromJson(jo.toString(), AiResponse.class);

                        if (aiResponse.error == 0) {
                            OnMessageResponse(url, jo, status);
                        } else {
                            HomeModel.this.callback(url, aiResponse.error, aiResponse.msg);
                        }
                    } else {
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                }
            }
        };

        String url = ApiInterface.AI_HELPER;

        if (this.isSendingMessage(url)) {
            return;
        }

        cb.url(url).type(JSONObject.class);

        this.ajax(cb);
    }

}
