/*
 * Holds one entry with a URL, type, layout and sort number, all as strings, and converts it to and
 * from a flat JSON object whose keys match the column names.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "H5")
public class H5 extends DataBaseModel {
    @Column(name = "h5_url")
    public String h5_url;

    @Column(name = "h5_type")
    public String h5_type;

    @Column(name = "h5_layout")
    public String h5_layout;

    @Column(name = "h5_sortno")
    public String h5_sortno;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        // A null object leaves every field as it was; otherwise missing keys become empty strings
        // through optString.
        if (jo == null) {
            return;
        }

        h5_url = jo.optString("h5_url");
        h5_type = jo.optString("h5_type");
        h5_layout = jo.optString("h5_layout");
        h5_sortno = jo.optString("h5_sortno");
    }

    /**
     * Fields that are still null are dropped from the output, because org.json removes a key when
     * put is given null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("h5_url", h5_url);
        jo.put("h5_type", h5_type);
        jo.put("h5_layout", h5_layout);
        jo.put("h5_sortno", h5_sortno);

        return jo;
    }

}
