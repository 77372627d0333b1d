/*
 * Aggregates five lists and a weather text into one block of home data, building each list entry
 * by handing its JSON element to that entry type's own fromJson. toJson walks the same lists back
 * through each entry's toJson, so the two methods mirror each other key for key. None of the
 * fields carries a column annotation, so the lists and the weather text live only in memory and
 * JSON.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HOME_DATA")
public class HOME_DATA extends DataBaseModel {
    public ArrayList<HOME_MENU> home_menus;
    public ArrayList<USERCENTER_MENU> usercenter_menus;
    public ArrayList<BANNER> banners;
    public ArrayList<STATISTICS> statistics;
    public ArrayList<TOOLKIT_MENU> toolkit_menus;
    public String weather;

    /**
     * All five lists are created here so fromJson and toJson can use them without null checks;
     * weather starts null.
     */
    public HOME_DATA() {
        super();
        home_menus = new ArrayList<HOME_MENU>();
        usercenter_menus = new ArrayList<USERCENTER_MENU>();
        banners = new ArrayList<BANNER>();
        statistics = new ArrayList<STATISTICS>();
        toolkit_menus = new ArrayList<TOOLKIT_MENU>();
    }

    @Override
    public void fromJson(JSONObject jo) throws JSONException {
        // A null object changes nothing, which is how an absent "data" block in HomeResponse ends
        // up as an empty instance.
        if (jo == null) {
            return;
        }

        // Each list is cleared first, but only when its array is present; an absent key keeps the
        // old entries.
        JSONArray arr = jo.optJSONArray("home_menus");
        if (arr != null) {
            home_menus.clear();
            for (int i = 0; i < arr.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, leaving the
                // list partly refilled; for example [{...}, 5] keeps the first new item and then
                // stops.
                JSONObject obj = arr.getJSONObject(i);
                HOME_MENU item = new HOME_MENU();
                item.fromJson(obj);
                home_menus.add(item);
            }
        }

        arr = jo.optJSONArray("usercenter_menus");
        if (arr != null) {
            usercenter_menus.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                USERCENTER_MENU item = new USERCENTER_MENU();
                item.fromJson(obj);
                usercenter_menus.add(item);
            }
        }

        arr = jo.optJSONArray("banners");
        if (arr != null) {
            banners.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                BANNER item = new BANNER();
                item.fromJson(obj);
                banners.add(item);
            }
        }

        arr = jo.optJSONArray("statistics");
        if (arr != null) {
            statistics.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                STATISTICS item = new STATISTICS();
                item.fromJson(obj);
                statistics.add(item);
            }
        }

        arr = jo.optJSONArray("toolkit_menus");
        if (arr != null) {
            toolkit_menus.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                TOOLKIT_MENU item = new TOOLKIT_MENU();
                item.fromJson(obj);
                toolkit_menus.add(item);
            }
        }

        // Unlike the lists, weather is required: a missing "weather" object or a missing "text"
        // string throws JSONException, and by then every present list has already been replaced.
        weather = jo.getJSONObject("weather").getString("text");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();

        // Every list key is written even when its list is empty, giving [] rather than an absent
        // key.
        JSONArray arr = new JSONArray();
        for (int i = 0; i < home_menus.size(); i++) {
            JSONObject json = home_menus.get(i).toJson();
            arr.put(json);
        }
        jo.put("home_menus", arr);

        arr = new JSONArray();
        for (int i = 0; i < usercenter_menus.size(); i++) {
            JSONObject json = usercenter_menus.get(i).toJson();
            arr.put(json);
        }
        jo.put("usercenter_menus", arr);

        arr = new JSONArray();
        for (int i = 0; i < banners.size(); i++) {
            JSONObject json = banners.get(i).toJson();
            arr.put(json);
        }
        jo.put("banners", arr);

        arr = new JSONArray();
        for (int i = 0; i < statistics.size(); i++) {
            JSONObject json = statistics.get(i).toJson();
            arr.put(json);
        }
        jo.put("statistics", arr);

        arr = new JSONArray();
        for (int i = 0; i < toolkit_menus.size(); i++) {
            JSONObject json = toolkit_menus.get(i).toJson();
            arr.put(json);
        }
        jo.put("toolkit_menus", arr);

        // Written in the form fromJson reads: {"weather":{"text":...}}.
        jo.put("weather", new JSONObject().put("text", weather));

        return jo;
    }
}
