/*
 * Avatar upload parameters: operation number, version, head_img and token. They are stored as
 * table AvatarRequest and copied to and from JSON by key.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AvatarRequest")
public class AvatarRequest extends DataBaseModel {
	@Column(name = "no")
	public String no;
	@Column(name = "ver")
	public String ver;
	/**
	 * Held as a string here, while UserModel.avatar sends a File under the same head_img key
	 * without using this class.
	 */
	@Column(name = "head_img")
	public String head_img;
	@Column(name = "token")
	public String token;

	public AvatarRequest() {

	}

	/**
	 * Null input is ignored. Missing keys become empty strings.
	 */
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		no = jo.optString("no");
		ver = jo.optString("ver");
		head_img = jo.optString("head_img");
		token = jo.optString("token");
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("no", no);
		jo.put("ver", ver);
		jo.put("head_img", head_img);
		jo.put("token", token);

		return jo;
	}
}
