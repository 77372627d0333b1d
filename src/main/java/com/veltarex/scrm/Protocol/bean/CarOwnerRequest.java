/*
 * Parameters of a car-owner lookup: operation number, version, cpai and token. They are stored as
 * table CarOwnerRequest and mapped to JSON under the same keys.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CarOwnerRequest")
public class CarOwnerRequest extends DataBaseModel {
	@Column(name = "no")
	public String no;
	@Column(name = "ver")
	public String ver;
	@Column(name = "cpai")
	public String cpai;
	@Column(name = "token")
	public String token;

	public CarOwnerRequest() {

	}

	/**
	 * Null input is ignored. Missing keys read as empty strings.
	 */
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		no = jo.optString("no");
		ver = jo.optString("ver");
		cpai = jo.optString("cpai");
		token = jo.optString("token");
	}

	/**
	 * Fields left null are absent from the produced JSON, since put with null drops the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("no", no);
		jo.put("ver", ver);
		jo.put("cpai", cpai);
		jo.put("token", token);

		return jo;
	}
}
