/*
 * Parameters of an ad request: the operation number, a version and the session token. They are
 * stored as table AdRequest and converted to and from JSON under the same key names.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AdRequest")
public class AdRequest extends DataBaseModel {
	@Column(name = "no")
	public String no;
	@Column(name = "ver")
	public String ver;
	@Column(name = "token")
	public String token;

	public AdRequest() {

	}

	/**
	 * Returns without change on null. Absent keys read as empty strings.
	 */
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		no = jo.optString("no");
		ver = jo.optString("ver");
		token = jo.optString("token");
	}

	/**
	 * Any field still null is absent from the output, since put with null drops the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("no", no);
		jo.put("ver", ver);
		jo.put("token", token);

		return jo;
	}
}
