/*
 * Carries the no, ver, old and new password and token strings, and converts them to and from a
 * flat JSON object whose keys match the field names.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PasswordRequest")
public class PasswordRequest extends DataBaseModel {
    @Column(name = "no")
    public String no;
    @Column(name = "ver")
    public String ver;
    @Column(name = "old_password")
    public String old_password;
    @Column(name = "new_password")
    public String new_password;
    @Column(name = "token")
    public String token;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        // Null input returns early with fields untouched; missing keys become empty strings.
        if (jo == null) {
            return;
        }
        no = jo.optString("no");
        ver = jo.optString("ver");
        old_password = jo.optString("old_password");
        new_password = jo.optString("new_password");
        token = jo.optString("token");
    }

    /**
     * Both passwords are written exactly as held; any null field is dropped from the object, since
     * put removes a key given null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("no", no);
        jo.put("ver", ver);
        jo.put("old_password", old_password);
        jo.put("new_password", new_password);
        jo.put("token", token);

        return jo;
    }
}
