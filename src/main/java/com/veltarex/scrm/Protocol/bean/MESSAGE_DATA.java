/*
 * ActiveAndroid table model holding a list of MESSAGE items. It converts the list to and from JSON
 * under the messages key, and each item converts itself.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MESSAGE_DATA")
public class MESSAGE_DATA extends DataBaseModel {
    public ArrayList<MESSAGE> messages = new ArrayList<MESSAGE>();

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        // A missing or non-array messages entry leaves the current list as it is; only a present
        // array replaces it. An element that is not an object makes getJSONObject throw
        // JSONException.
        JSONArray arr = jo.optJSONArray("messages");
        if (arr != null) {
            messages.clear();
            for (int i = 0; i < arr.length(); i++) {
                MESSAGE item = new MESSAGE();
                item.fromJson(arr.getJSONObject(i));
                messages.add(item);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        for (int i = 0; i < messages.size(); i++) {
            ja.put(messages.get(i).toJson());
        }
        jo.put("messages", ja);

        return jo;
    }
}
