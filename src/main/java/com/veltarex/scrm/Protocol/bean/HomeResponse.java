/*
 * Parses a reply made of msg, no, an error integer and a nested HOME_DATA block, and writes it
 * back in the same shape.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HomeResponse")
public class HomeResponse extends DataBaseModel {

    @Column(name = "msg")
    public String msg;

    @Column(name = "no")
    public String no;

    @Column(name = "data")
    public HOME_DATA data;

    @Column(name = "error")
    public int error;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }
        msg = jo.optString("msg");
        no = jo.optString("no");

        // A fresh HOME_DATA is built every time; when "data" is absent, optJSONObject returns null
        // and HOME_DATA.fromJson leaves the new instance empty.
        HOME_DATA item = new HOME_DATA();
        JSONObject curJo = null;
        curJo = jo.optJSONObject("data");
        item.fromJson(curJo);
        data = item;

        // error is read last, so if HOME_DATA.fromJson throws, error keeps its previous value.
        error = jo.optInt("error");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();

        JSONArray ja = new JSONArray();
        jo.put("msg", msg);
        jo.put("no", no);

        if (data != null) {
            jo.put("data", data.toJson());
        }
        jo.put("error", error);
        return jo;
    }

}
