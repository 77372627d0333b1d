/*
 * Carries an app version record of release note, download URL and integer version, converted to
 * and from JSON under the same key names. VersionResponse embeds it as its data field.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "VERSION")
public class VERSION extends DataBaseModel{
    @Column(name = "release_note")
    public String release_note;
    @Column(name = "download_url")
    public String download_url;
    @Column(name = "version")
    public int version;


    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException
    {
        if(jsonObject == null){
            return;
        }

        release_note = jsonObject.optString("release_note");
        download_url = jsonObject.optString("download_url");
        // A missing or non-numeric version gives 0.
        version = jsonObject.optInt("version");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject  = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // put drops null values, so a VERSION that was never parsed writes only version.
        jsonObject.put("release_note",release_note);
        jsonObject.put("download_url",download_url);
        jsonObject.put("version",version);

        return jsonObject;
    }
}
