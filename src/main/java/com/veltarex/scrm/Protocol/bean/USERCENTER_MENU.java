/*
 * Describes a user-center menu entry with optional nested child entries of the same type. fromJson
 * fills the fields and recursively builds children from the menus array, and toJson writes the
 * tree back in the same shape. Some fields have names that differ from their JSON keys, so both
 * methods must keep the key mapping in step.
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

@Table(name = "USERCENTER_MENU")
public class USERCENTER_MENU extends DataBaseModel {
    @Column(name = "sortno")
    public int sortno;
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
     * The field group is stored in column group_column but read and written under the JSON key
     * group.
     */
    @Column(name = "group_column")
    public int group;
    @Column(name = "badge")
    public int badge;
    @Column(name = "remark")
    public String remark;

    /**
     * isTop and isBottom are neither columns nor serialized, so they start at 0 on every parsed
     * object.
     */
    public int isTop = 0;
    public int isBottom = 0;

    public List<USERCENTER_MENU> menus = new ArrayList<>();

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException
    {
        if(jsonObject == null){
            return;
        }

        // Field sortno maps to JSON key sort_no; for example {"sort_no":3,"group":2} gives sortno
        // 3 and group 2, and toJson writes sort_no 3 back.
        sortno = jsonObject.optInt("sort_no", 0);
        code = jsonObject.optString("code");
        img_url = jsonObject.optString("img_url");
        title = jsonObject.optString("title");
        url_title  = jsonObject.optString("url_title");
        logo = jsonObject.optString("logo");
        url = jsonObject.optString("url");
        group = jsonObject.optInt("group", 0);
        badge = jsonObject.optInt("badge", 0);
        remark = jsonObject.optString("remark");
        JSONArray jsonArray = jsonObject.optJSONArray("menus");
        // Children are added after any already in menus; each element must be a JSON object or
        // getJSONObject throws.
        if(jsonArray != null){
            for (int idx = 0; idx < jsonArray.length(); idx ++){
                JSONObject subJSONObject = jsonArray.getJSONObject(idx);
                USERCENTER_MENU menu = new USERCENTER_MENU();
                menu.fromJson(subJSONObject);
                this.menus.add(menu);

            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject  = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        jsonObject.put("sort_no", sortno);
        jsonObject.put("code", code);
        jsonObject.put("img_url", img_url);
        jsonObject.put("title", title);
        jsonObject.put("url_title", url_title);
        jsonObject.put("logo", logo);
        jsonObject.put("url", url);
        jsonObject.put("group", group);
        jsonObject.put("badge", badge);
        jsonObject.put("remark", remark);
        for (int idx = 0; idx < menus.size(); idx ++){
            jsonArray.put(menus.get(idx).toJson());
        }
        jsonObject.put("menus", jsonArray);

        return jsonObject;
    }
}
