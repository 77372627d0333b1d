/*
 * Describes one menu entry with display strings, integer group and badge values, and a nested list
 * of H5 entries that is read and written through H5's own JSON methods.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HOME_MENU")
public class HOME_MENU extends DataBaseModel {

    @Column(name = "sortno")
    public String sortno;

    @Column(name = "code")
    public String code;

    @Column(name = "img_url")
    public String img_url;

    @Column(name = "title")
    public String title;

    @Column(name = "url_title")
    public String url_title;

    @Column(name = "logo")
    public String logo;

    @Column(name = "url")
    public String url;

    /**
     * The column name group_column differs from the JSON key "group" that fromJson and toJson use.
     */
    @Column(name = "group_column")
    public int group;

    @Column(name = "badge")
    public int badge;

    /**
     * Has no column annotation, so the H5 entries exist only in memory and in the JSON form.
     */
    public ArrayList<H5> h5;

    public HOME_MENU() {
        super();
        h5 = new ArrayList<H5>();

    }

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        sortno = jo.optString("sortno");
        code = jo.optString("code");
        img_url = jo.optString("img_url");
        title = jo.optString("title");
        url_title = jo.optString("url_title");
        logo = jo.optString("logo");
        JSONArray arr = jo.optJSONArray("h5");

        // Entries are appended without clearing the list first, so calling fromJson twice on the
        // same object leaves both sets of H5 entries in it.
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                H5 item = new H5();
                item.fromJson(obj);
                h5.add(item);
            }
        }

        url = jo.optString("url");
        // optInt yields 0 when the key is missing or not a number, so a menu without "badge" reads
        // as badge 0.
        group = jo.optInt("group");
        badge = jo.optInt("badge");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("sortno", sortno);
        jo.put("code", code);
        jo.put("img_url", img_url);
        jo.put("title", title);
        jo.put("url_title", url_title);
        jo.put("logo", logo);

        for (int i = 0; i < h5.size(); i++) {
            JSONObject json = h5.get(i).toJson();
            ja.put(json);
        }

        jo.put("h5", ja);

        jo.put("url", url);
        jo.put("group", group);
        jo.put("badge", badge);

        return jo;
    }

}
