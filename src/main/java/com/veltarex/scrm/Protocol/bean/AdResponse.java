/*
 * Reply to an ad request: message, operation number, error code and one AD record under data. It
 * is persisted as table AdResponse.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AdResponse")
public class AdResponse extends DataBaseModel {
	@Column(name = "msg")
	public String msg;
	@Column(name = "no")
	public String no;
	@Column(name = "data")
	public AD data;
	@Column(name = "error")
	public int error;

	public AdResponse() {

	}

	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		msg = jo.optString("msg");
		no = jo.optString("no");
		// 解析AD（单条）
		AD tmpData = new AD();
		// data is always replaced by a fresh AD. When the reply has no data object, optJSONObject
		// gives null and AD.fromJson returns early, which leaves an AD with null fields.
		tmpData.fromJson(jo.optJSONObject("data"));
		data = tmpData;
		// A missing error key reads as 0, the same value as a success.
		error = jo.optInt("error");
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("msg", msg);
		jo.put("no", no);
		if (null != data) {
			jo.put("data", data.toJson());
		}
		jo.put("error", error);

		return jo;
	}
}
