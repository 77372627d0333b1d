/*
 * Stores one message with JSON-backed fields plus read-state columns; unlike the other beans here
 * it extends Model, and its fromJson is not an override.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MESSAGE")
public class MESSAGE extends Model {
    @Column(name = "content_url")
    public String content_url;

    /**
     * Stored in column MESSAGE_id but read and written under the JSON key "id".
     */
    @Column(name = "MESSAGE_id")
    public String id;

    @Column(name = "title")
    public String title;

    @Column(name = "content")
    public String content;

    @Column(name = "time")
    public String time;

    /**
     * is_read, read_time and last_time are table columns only: fromJson and toJson never touch
     * them, so parsing a message keeps whatever values these fields already hold.
     */
    @Column(name = "is_read")
    public int is_read;

    @Column(name = "read_time")
    public long read_time;

    @Column(name = "last_time")
    public String last_time;

    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }
        content_url = jo.optString("content_url");

        id = jo.optString("id");

        title = jo.optString("title");

        content = jo.optString("content");

        time = jo.optString("time");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("content_url", content_url);
        jo.put("id", id);
        jo.put("title", title);
        jo.put("content", content);
        jo.put("time", time);

        return jo;
    }

}
