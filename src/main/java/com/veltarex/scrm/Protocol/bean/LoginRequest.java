/*
 * Holds the no, password and username strings and converts them to and from a flat JSON object
 * with matching keys.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "LoginRequest")
public class LoginRequest extends DataBaseModel {

    @Column(name = "no")
    public String no;

    @Column(name = "password")
    public String password;

    @Column(name = "username")
    public String username;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        // Returning on null leaves the previous values; otherwise absent keys become empty
        // strings.
        if (jo == null) {
            return;
        }

        no = jo.optString("no");
        password = jo.optString("password");
        username = jo.optString("username");
    }

    /**
     * Null fields are left out, since put with null removes the key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("no", no);
        jo.put("password", password);
        jo.put("username", username);
        return jo;
    }

}
