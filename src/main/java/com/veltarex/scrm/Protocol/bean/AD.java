/*
 * Advertisement record with four string fields. It is persisted as table AD through the
 * activeandroid base class and mapped to and from JSON with identical keys.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AD")
public class AD extends DataBaseModel {
	@Column(name = "click_type")
	public String click_type;
	@Column(name = "image_url")
	public String image_url;
	@Column(name = "click_url")
	public String click_url;
	@Column(name = "timeout")
	public String timeout;

	public AD() {

	}

	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		click_type = jo.optString("click_type");
		image_url = jo.optString("image_url");
		click_url = jo.optString("click_url");
		timeout = jo.optString("timeout");
	}

	/**
	 * Null fields are left out of the result, because JSONObject.put with a null value removes the
	 * key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("click_type", click_type);
		jo.put("image_url", image_url);
		jo.put("click_url", click_url);
		jo.put("timeout", timeout);

		return jo;
	}
}
