/*
 * Wraps a version reply: message, number, error code and a nested VERSION handled through
 * VERSION's own fromJson and toJson.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "VersionResponse")
public class VersionResponse extends DataBaseModel{
    @Column(name = "msg")
    public String msg;
    @Column(name = "no")
    public String no;
    @Column(name = "data")
    public VERSION data;
    @Column(name = "error")
    public int error;


    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException
    {
        if(jsonObject == null){
            return;
        }

        msg = jsonObject.optString("msg");
		no = jsonObject.optString("no");
        // data is always replaced with a fresh VERSION; if the data key is missing, the null
        // passed in makes VERSION.fromJson return early, leaving release_note and download_url
        // null and version 0.
        data = new VERSION();
        data.fromJson(jsonObject.optJSONObject("data"));
        error = jsonObject.optInt("error");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject  = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        jsonObject.put("msg", msg);
        jsonObject.put("no", no);
        // After fromJson, data is never null, so a reply without data still writes
        // "data":{"version":0}.
        if(data != null){
            jsonObject.put("data",data.toJson());
        }
        jsonObject.put("error", error);

        return jsonObject;
    }
}
