/*
 * Parses a reply of msg, error and a nested USER object, and writes it back with data included
 * only when non-null.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "LoginResponse")
public class LoginResponse extends DataBaseModel {
    @Column(name = "msg")
    public String msg;
    @Column(name = "data")
    public USER data;
    @Column(name = "error")
    public int error;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        msg = jo.optString("msg");
        // msg and error are set before data, so they stay assigned even if USER.fromJson throws.
        error = jo.optInt("error");

        USER item = new USER();
        JSONObject curJo = null;

        // curJo is null when "data" is absent or not an object, and that null is passed on to
        // USER.fromJson as is.
        curJo = jo.optJSONObject("data");
        item.fromJson(curJo);
        data = item;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("msg", msg);
        jo.put("error", error);
        if (data != null) {
            jo.put("data", data.toJson());
        }

        return jo;
    }

}
