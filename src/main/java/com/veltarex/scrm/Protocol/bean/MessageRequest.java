/*
 * Carries the no, ver, last_time and token strings and converts them to and from a flat JSON
 * object with the same key names.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MessageRequest")
public class MessageRequest extends DataBaseModel {
    @Column(name = "no")
    public String no;
    @Column(name = "ver")
    public String ver;
    @Column(name = "last_time")
    public String last_time;
    @Column(name = "token")
    public String token;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        // A null object leaves all fields unchanged; absent keys become empty strings rather than
        // null.
        if (jo == null) {
            return;
        }
        no = jo.optString("no");
        ver = jo.optString("ver");
        last_time = jo.optString("last_time");
        token = jo.optString("token");
    }

    /**
     * Fields still null are omitted, because org.json's put removes a key given null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("no", no);
        jo.put("ver", ver);
        jo.put("last_time", last_time);
        jo.put("token", token);

        return jo;
    }
}
