/*
 * Holds the two string fields no and ver of a version request, mapped to JSON keys and columns of
 * the same names.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "VersionRequest")
public class VersionRequest extends DataBaseModel{
    @Column(name = "no")
    public String no;
    @Column(name = "ver")
    public String ver;


    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException
    {
        if(jsonObject == null){
            return;
        }

        no = jsonObject.optString("no");
        ver = jsonObject.optString("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject  = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // A field that is still null is dropped by put, so an unset request serializes without
        // that key; after fromJson, missing keys are empty strings instead.
        jsonObject.put("no",no);
        jsonObject.put("ver",ver);

        return jsonObject;
    }
}
