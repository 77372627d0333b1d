/*
 * One entry in the car-owner lookup: detail link, name, logo, phone and cpai. It is stored as
 * table CAR_OWNER and mapped to JSON with matching keys. CAR_OWNER_DATA builds its list from
 * these.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CAR_OWNER")
public class CAR_OWNER extends DataBaseModel {
	@Column(name = "detail_url")
	public String detail_url;
	@Column(name = "name")
	public String name;
	@Column(name = "logo")
	public String logo;
	@Column(name = "tel")
	public String tel;
	@Column(name = "cpai")
	public String cpai;

	public CAR_OWNER() {

	}

	/**
	 * A null element leaves the object as constructed. Absent keys become empty strings.
	 */
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		detail_url = jo.optString("detail_url");
		name = jo.optString("name");
		logo = jo.optString("logo");
		tel = jo.optString("tel");
		cpai = jo.optString("cpai");
	}

	/**
	 * Output keys match the input keys, so toJson followed by fromJson restores every non-null
	 * string.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("detail_url", detail_url);
		jo.put("name", name);
		jo.put("logo", logo);
		jo.put("tel", tel);
		jo.put("cpai", cpai);

		return jo;
	}
}
