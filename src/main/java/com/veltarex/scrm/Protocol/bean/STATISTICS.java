/*
 * Describes one statistics tab: a name, a URL and a list of TAB_DATA entries read and written
 * through TAB_DATA's own JSON methods.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "STATISTICS")
public class STATISTICS extends DataBaseModel {
    @Column(name = "tab_name")
    public String tab_name;

    /**
     * Has no column annotation, so the entries live only in memory and JSON; the constructor
     * creates the list so it is never null.
     */
    public ArrayList<TAB_DATA> tab_data;
    @Column(name = "tab_url")
    public String tab_url;

    public STATISTICS() {
        super();
        tab_data = new ArrayList<TAB_DATA>();

    }

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        tab_name = jo.optString("tab_name");
        JSONArray arr = jo.optJSONArray("tab_data");
        // Entries are appended to the existing list without clearing, so a second fromJson on the
        // same object adds to it; a missing tab_data key adds nothing.
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                TAB_DATA item = new TAB_DATA();
                item.fromJson(obj);
                tab_data.add(item);
            }
        }

        tab_url = jo.optString("tab_url");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("tab_name", tab_name);
        for (int i = 0; i < tab_data.size(); i++) {
            JSONObject json = tab_data.get(i).toJson();
            ja.put(json);
        }
        jo.put("tab_data", ja);

        jo.put("tab_url", tab_url);

        return jo;
    }

}
