package com.ZalteZa.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.SESSION;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: sends requests to the server and hands each reply to its listeners.
 */
public class BaseModel implements BusinessResponse {
    protected Context mContext;
    protected Activity mActivity;
    protected SharedPreferences shared;
    protected SharedPreferences.Editor editor;

    private ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();
    // 发送中的请求及其相对地址（如 "?no=30&store_id=1"）
    private HashMap<AjaxCallback<?>, String> sendingMessages = new HashMap<AjaxCallback<?>, String>();
    private HashMap<AjaxCallback<?>, MyProgressDialog> progressDialogs = new HashMap<AjaxCallback<?>, MyProgressDialog>();

    public BaseModel(Context context) {
        mContext = context;
        shared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void addResponseListener(BusinessResponse listener) {
        if (!businessResponseArrayList.contains(listener)) {
            businessResponseArrayList.add(listener);
        }
    }

    public void removeResponseListener(BusinessResponse listener) {
        businessResponseArrayList.remove(listener);
    }

    public void removeResponseListener() {
        businessResponseArrayList.clear();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // A listener may remove itself while it is told, so a copy is walked.
        for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
            listener.OnMessageResponse(url, jo, status);
        }
    }

    /**
     * Sends serviceUrl() + the callback's url, with its params and the app's ver and session token.
     */
    public void ajax(AjaxCallback<JSONObject> cb) {
        String url = cb.getUrl();
        sendingMessages.put(cb, url);
        cb.param("ver", String.valueOf(ZalteZaApp.getInstance().getVersionCode()));
        cb.param("token", SESSION.getInstance().token);
        // 带参数时 AQuery 用 POST，不转义地址中的空格（如 last_time 的时间）
        cb.url(BeeQuery.serviceUrl() + url.replace(" ", "%20"));
        new BeeQuery(mContext).ajax(cb);
    }

    public void ajaxProgress(AjaxCallback<JSONObject> cb, String msg) {
        if (mActivity != null) {
            MyProgressDialog dialog = new MyProgressDialog(mActivity, msg);
            dialog.show();
            progressDialogs.put(cb, dialog);
        }
        ajax(cb);
    }

    /**
     * True while a request whose url starts with key is being sent.
     */
    public boolean isSendingMessage(String key) {
        for (String url : sendingMessages.values()) {
            if (url.startsWith(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the request's sending mark and its progress dialog; a reply without data is reported.
     */
    public void callback(AjaxCallback<?> cb, String url, JSONObject jo, AjaxStatus status) {
        sendingMessages.remove(cb);
        MyProgressDialog dialog = progressDialogs.remove(cb);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (jo == null) {
            showToast("网络请求失败，请稍候重试");
        }
    }

    /**
     * Shows the server's message of a refused request.
     */
    public void callback(String url, int error, String msg) {
        showToast(msg);
    }

    private void showToast(String msg) {
        ToastView toast = new ToastView(mActivity != null ? mActivity : mContext, msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
