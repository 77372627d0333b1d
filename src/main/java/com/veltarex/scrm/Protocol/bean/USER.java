/*
 * Holds a user's profile and store assignments, parsed from and written back to JSON, plus the
 * push-service registration built from it. fromJson, or a direct assignment, must set push_data
 * before reg runs, since reg reads only that field. Nested MANAGE_STORE objects are parsed and
 * serialized through their own fromJson and toJson. The token and default store id are private and
 * reached through their getters and setters.
 */
package com.veltarex.scrm.Protocol.bean;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends DataBaseModel {
    @Column(name = "store_id")
    public String store_id;
    @Column(name = "manage_store_ids")
    public String manage_store_ids;
    @Column(name = "user_name")
    public String user_name;
    @Column(name = "ismgall")
    public int ismgall;
    @Column(name = "push_mg_ids")
    public String push_mg_ids;
    @Column(name = "mobile")
    public String mobile;
    @Column(name = "dept_name")
    public String dept_name;
    /**
     * Private, unlike most fields, so other code goes through getToken and setToken; it is still
     * written into toJson output.
     */
    @Column(name = "token")
    private String token;
    @Column(name = "head_url")
    public String head_url;
    @Column(name = "head_image")
    public String head_image;
    @Column(name = "wid")
    public int wid;
    @Column(name = "user_id")
    public String user_id;
    @Column(name = "default_store_id")
    private String default_store_id;
    @Column(name = "manage_store_names")
    public String manage_store_names;
    @Column(name = "store_name")
    public String store_name;
    @Column(name = "dept_id")
    public String dept_id;
    @Column(name = "is_level")
    public int is_level;


    /**
     * Not annotated as a column; it is filled only from the manage_stores JSON array.
     */
    public ArrayList<MANAGE_STORE> manage_stores = new ArrayList<MANAGE_STORE>();
    /**
     * Key-value data that reg turns into the push alias and tags; not annotated as a column.
     */
    public JSONObject push_data;


    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null input returns before any field changes, so the object keeps its prior values.
        if (jsonObject == null) {
            return;
        }

        store_id = jsonObject.optString("store_id");
        manage_store_ids = jsonObject.optString("manage_store_ids");
        user_name = jsonObject.optString("user_name");
        ismgall = jsonObject.optInt("ismgall");
        push_mg_ids = jsonObject.optString("push_mg_ids");
        mobile = jsonObject.optString("mobile");
        dept_name = jsonObject.optString("dept_name");
        token = jsonObject.optString("token");
        head_url = jsonObject.optString("head_url");
        head_image = jsonObject.optString("head_image");
        wid = jsonObject.optInt("wid");
        user_id = jsonObject.optString("user_id");
        // default_store_id is filled straight from JSON here, without going through its setter.
        default_store_id = jsonObject.optString("default_store_id");
        manage_store_names = jsonObject.optString("manage_store_names");
        store_name = jsonObject.optString("store_name");
        dept_id = jsonObject.optString("dept_id");
        is_level = jsonObject.optInt("is_level");

        JSONArray jsonArray = jsonObject.optJSONArray("manage_stores");
        if (jsonArray != null) {
            // Cleared only when the array is present, so a payload without manage_stores keeps the
            // stores from an earlier parse.
            manage_stores.clear();
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject subJSONObject = jsonArray.getJSONObject(idx);
                MANAGE_STORE item = new MANAGE_STORE();
                item.fromJson(subJSONObject);
                manage_stores.add(item);
            }
        }

      // Null when push_data is missing or not an object, as toJson leaves it out when null.
      push_data = jsonObject.optJSONObject("push_data");
    }

    /**
     * JSONObject.put drops keys whose value is null, so null string fields are absent from the
     * output; manage_stores is always written, empty or not.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        jsonObject.put("store_id", store_id);
        jsonObject.put("manage_store_ids", manage_store_ids);
        jsonObject.put("user_name", user_name);
        jsonObject.put("ismgall", ismgall);
        jsonObject.put("push_mg_ids", push_mg_ids);
        jsonObject.put("mobile", mobile);
        jsonObject.put("dept_name", dept_name);
        jsonObject.put("token", token);
        jsonObject.put("head_url", head_url);
        jsonObject.put("head_image", head_image);
        jsonObject.put("wid", wid);
        jsonObject.put("user_id", user_id);
        jsonObject.put("default_store_id", default_store_id);
        jsonObject.put("manage_store_names", manage_store_names);
        jsonObject.put("store_name", store_name);
        jsonObject.put("dept_id", dept_id);
        jsonObject.put("is_level", is_level);
        for(int idx = 0; idx < manage_stores.size(); idx ++){
            jsonArray.put(manage_stores.get(idx).toJson());
        }
        jsonObject.put("manage_stores", jsonArray);

        if(push_data != null){
            jsonObject.put("push_data", push_data);
        }
        return jsonObject;
    }

    /**
     * Turns push_data into a push alias and a tag set. Example:
     * {"push_user_id":"u9","dept":"a,b","store":"s1"} sets alias u9 and tags a, b and s1.
     */
    public void reg() {
        // Starts empty, so setTags still runs, with no tags, when push_data is null.
        Set<String> userInfoTags = new HashSet<>();
        if (null != push_data) {
            Iterator<String> iterator = push_data.keys();
            String key;
            String value;
            while (iterator.hasNext()){
                key = iterator.next();
                // Only the push_user_id key feeds the alias; every other key's value goes into the
                // tag set.
                if ("push_user_id".equals(key)) {
                    value = push_data.optString(key);
                    // 1 is the request sequence number of the alias call
                    JPushInterface.setAlias(ZalteZaApp.getInstance(), 1, value);
                } else {
                    value = push_data.optString(key);
                    // Comma-separated values become one tag per part; the HashSet drops repeats,
                    // so "a,b,a" adds only a and b.
                    if (value.contains(",")) {
                        String[] array = value.split(",");
                        for (String str : array) {
                            userInfoTags.add(str);
                        }
                    } else {
                        userInfoTags.add(value);
                    }
                }
            }
        }
        // 2 is the request sequence number of the tags call
        JPushInterface.setTags(ZalteZaApp.getInstance(), 2, userInfoTags);
    }

    /**
     * These getter and setter pairs expose the two private columns and add no checks or
     * conversion.
     */
    public String getDefault_store_id() {
        return default_store_id;
    }

    public void setDefault_store_id(String default_store_id) {
        this.default_store_id = default_store_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
