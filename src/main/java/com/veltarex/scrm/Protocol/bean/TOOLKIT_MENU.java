/*
 * Describes a menu entry that can hold child entries of the same type, forming a tree. fromJson
 * fills the scalar fields and then recursively builds one child for each element of the menus
 * array. toJson walks the same tree back out, so a round trip keeps the nesting.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "TOOLKIT_MENU")
public class TOOLKIT_MENU extends DataBaseModel {
    @Column(name = "sort_no")
    public int sort_no;
    @Column(name = "title")
    public String title;
    @Column(name = "url_title")
    public String url_title;
    @Column(name = "logo")
    public String logo;
    @Column(name = "url")
    public String url;
    @Column(name = "badge")
    public int badge;
    /**
     * Not read or written by fromJson or toJson and not annotated as a column, so it exists only
     * on the object in memory.
     */
    public boolean isTitle = false;


    public List<TOOLKIT_MENU> menus = new ArrayList<>();

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException
    {
        if(jsonObject == null){
            return;
        }

        sort_no = jsonObject.optInt("sort_no", 0);
        title = jsonObject.optString("title");
        url_title  = jsonObject.optString("url_title");
        logo = jsonObject.optString("logo");
        url = jsonObject.optString("url");
        badge =  jsonObject.optInt("badge");


        // Children are appended to the existing menus list; a non-object element makes
        // getJSONObject throw after earlier children were already added.
        JSONArray jsonArray = jsonObject.optJSONArray("menus");
        if(jsonArray != null){
            for (int idx = 0; idx < jsonArray.length(); idx ++){
                JSONObject subJSONObject = jsonArray.getJSONObject(idx);
                TOOLKIT_MENU menu = new TOOLKIT_MENU();
                menu.fromJson(subJSONObject);
                this.menus.add(menu);

            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject  = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        jsonObject.put("sort_no", sort_no);
        jsonObject.put("title", title);
        jsonObject.put("url_title", url_title);
        jsonObject.put("logo", logo);
        jsonObject.put("url", url);
        jsonObject.put("badge", badge);
        for (int idx = 0; idx < menus.size(); idx ++){
            jsonArray.put(menus.get(idx).toJson());
        }
        // The menus key is always written, as an empty array for a leaf entry.
        jsonObject.put("menus", jsonArray);

        return jsonObject;
    }
}
