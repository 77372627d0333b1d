/*
 * Holds push targeting values received as JSON strings and, through reg, registers them with
 * JPush: each non-empty value becomes a tag and the user id becomes the alias. fromJson fills the
 * fields with empty strings for missing keys, which reg then skips. reg reads the fields as they
 * stand, so it registers only what fromJson has set by the time it runs.
 */
package com.veltarex.scrm.Protocol.bean;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PUSH_DATA")
public class PUSH_DATA extends DataBaseModel {

    @Column(name = "push_city_id")
    public String push_city_id;
    /**
     * Unlike the other fields, this one may hold several ids joined by commas, which reg splits
     * into separate tags.
     */
    @Column(name = "push_mg_ids")
    public String push_mg_ids;
    @Column(name = "push_store_id")
    public String push_store_id;
    @Column(name = "push_level")
    public String push_level;
    @Column(name = "push_wid")
    public String push_wid;
    @Column(name = "push_dept_id")
    public String push_dept_id;
    @Column(name = "push_user_id")
    public String push_user_id;
    @Column(name = "push_main_store_id")
    public String push_main_store_id;

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        push_city_id = jo.optString("push_city_id");
        push_mg_ids = jo.optString("push_mg_ids");
        push_store_id = jo.optString("push_store_id");
        push_level = jo.optString("push_level");
        push_wid = jo.optString("push_wid");
        push_dept_id = jo.optString("push_dept_id");
        push_user_id = jo.optString("push_user_id");
        push_main_store_id = jo.optString("push_main_store_id");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        jo.put("push_city_id", push_city_id);
        jo.put("push_mg_ids", push_mg_ids);
        jo.put("push_store_id", push_store_id);
        jo.put("push_level", push_level);
        jo.put("push_wid", push_wid);
        jo.put("push_dept_id", push_dept_id);
        jo.put("push_user_id", push_user_id);
        jo.put("push_main_store_id", push_main_store_id);

        return jo;
    }

    public void reg() {
        // Non-empty push fields become JPush tags; the user id is set as the alias
        Set<String> tags = new HashSet<String>();
        // A HashSet drops repeats, so equal values in two fields yield one tag; for example
        // push_store_id "8" and push_main_store_id "8" give the single tag "8".
        if (!TextUtils.isEmpty(push_city_id))
            tags.add(push_city_id);
        // For push_mg_ids "3,7" the split adds the tags "3" and "7".
        if (!TextUtils.isEmpty(push_mg_ids))
            for (String push_mg_id : push_mg_ids.split(","))
                tags.add(push_mg_id);
        if (!TextUtils.isEmpty(push_store_id))
            tags.add(push_store_id);
        if (!TextUtils.isEmpty(push_level))
            tags.add(push_level);
        if (!TextUtils.isEmpty(push_wid))
            tags.add(push_wid);
        if (!TextUtils.isEmpty(push_dept_id))
            tags.add(push_dept_id);
        if (!TextUtils.isEmpty(push_main_store_id))
            tags.add(push_main_store_id);
        // push_user_id is never a tag; when it is empty no alias call is made, while setTags still
        // runs, even with an empty set.
        if (!TextUtils.isEmpty(push_user_id))
            JPushInterface.setAlias(ZalteZaApp.getInstance(), 1, push_user_id);
        JPushInterface.setTags(ZalteZaApp.getInstance(), 1, tags);
    }
}
