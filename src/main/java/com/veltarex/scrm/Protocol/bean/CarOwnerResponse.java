/*
 * Reply to a car-owner lookup, carrying a message, operation number, error code and a
 * CAR_OWNER_DATA payload. It is stored as table CarOwnerResponse.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CarOwnerResponse")
public class CarOwnerResponse extends DataBaseModel {
	@Column(name = "msg")
	public String msg;
	@Column(name = "no")
	public String no;
	@Column(name = "data")
	public CAR_OWNER_DATA data;
	@Column(name = "error")
	public int error;

	public CarOwnerResponse() {

	}

	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		msg = jo.optString("msg");
		no = jo.optString("no");
		// A fresh payload is built on every parse, so data is non-null afterwards. If the reply
		// has no data object, data keeps an empty car_owners list and a null add_url.
		CAR_OWNER_DATA tmpData = new CAR_OWNER_DATA();
		tmpData.fromJson(jo.optJSONObject("data"));
		data = tmpData;
		// An absent error key reads as 0, the OK code.
		error = jo.optInt("error");
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray array;

		array = new JSONArray();

		jo.put("msg", msg);
		jo.put("no", no);
		
		// Skips the key when data is null, as happens before any fromJson call.
		if (null != data) {
			jo.put("data", data.toJson());
		}
		
		jo.put("error", error);

		return jo;
	}
}
