/*
 * Banner record with click type, image, id, title and click url. It is persisted as table BANNER
 * and exchanged as JSON.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BANNER")
public class BANNER extends DataBaseModel {
	@Column(name = "click_type")
	public String click_type;
	@Column(name = "image_url")
	public String image_url;
	/**
	 * The database column is BANNER_id while the JSON key is id, so this field is named
	 * differently in each form.
	 */
	@Column(name = "BANNER_id")
	public String id;
	@Column(name = "title")
	public String title;
	@Column(name = "click_url")
	public String click_url;

	public BANNER() {

	}

	/**
	 * Null input leaves all fields as they were. Absent keys read as empty strings.
	 */
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		click_type = jo.optString("click_type");
		image_url = jo.optString("image_url");
		id = jo.optString("id");
		title = jo.optString("title");
		click_url = jo.optString("click_url");
	}

	/**
	 * Null fields are dropped from the output, because put with null removes the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("click_type", click_type);
		jo.put("image_url", image_url);
		jo.put("id", id);
		jo.put("title", title);
		jo.put("click_url", click_url);

		return jo;
	}
}
