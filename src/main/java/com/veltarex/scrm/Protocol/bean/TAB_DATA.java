/*
 * Holds one title and value pair, filled from a JSON object by fromJson and written back by toJson
 * under the same two keys; the Table and Column annotations name the storage table and its
 * columns.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "TAB_DATA")
public class TAB_DATA extends DataBaseModel {
    @Column(name = "title")
    public String title;
    @Column(name = "value")
    public String value;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException
    {
        if(jsonObject == null){
            return;
        }

        // After parsing, a missing key leaves an empty string here rather than null.
        title = jsonObject.optString("title");
        value = jsonObject.optString("value");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject  = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        jsonObject.put("title", title);
        jsonObject.put("value", value);

        return jsonObject;
    }
}
