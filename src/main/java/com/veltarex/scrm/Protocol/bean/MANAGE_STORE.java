/*
 * Pairs an integer store id with a store name, converting both to and from JSON and giving a
 * readable toString.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MANAGE_STORE")
public class MANAGE_STORE extends DataBaseModel {
    @Column(name = "manage_store_id")
    public int manage_store_id;
    @Column(name = "manage_store_name")
    public String manage_store_name;

    @Override
    public String toString() {
        // For id 12 and name Main this yields MANAGE_STORE{manage_store_id=12,
        // manage_store_name='Main'}.
        return "MANAGE_STORE{" +
                "manage_store_id=" + manage_store_id +
                ", manage_store_name='" + manage_store_name + '\'' +
                '}';
    }

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        // optInt turns a missing or non-numeric id into 0, so 0 cannot be told apart from an
        // absent id here.
        manage_store_id = jo.optInt("manage_store_id");
        manage_store_name = jo.optString("manage_store_name");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        jo.put("manage_store_id", manage_store_id);
        jo.put("manage_store_name", manage_store_name);

        return jo;
    }

}
