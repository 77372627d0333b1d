/*
 * Reply to an avatar upload, holding only a message, operation number and error code.
 * UserModel.avatar parses it to choose between notifying listeners and reporting the error.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AvatarResponse")
public class AvatarResponse extends DataBaseModel {
	@Column(name = "msg")
	public String msg;
	@Column(name = "no")
	public String no;
	@Column(name = "error")
	public int error;

	public AvatarResponse() {

	}

	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		msg = jo.optString("msg");
		no = jo.optString("no");
		// optInt yields 0 when error is absent or not a number, and UserModel.avatar treats that
		// as success.
		error = jo.optInt("error");
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("msg", msg);
		jo.put("no", no);
		jo.put("error", error);

		return jo;
	}
}
