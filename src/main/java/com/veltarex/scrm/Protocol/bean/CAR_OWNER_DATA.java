/*
 * Payload of a car-owner lookup: an add link and a list of CAR_OWNER entries. fromJson parses each
 * array element into a CAR_OWNER, and toJson writes the entries back in list order.
 */
package com.veltarex.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CAR_OWNER_DATA")
public class CAR_OWNER_DATA extends DataBaseModel {
	@Column(name = "add_url")
	public String add_url;
	public ArrayList<CAR_OWNER> car_owners;

	public CAR_OWNER_DATA() {
		car_owners = new ArrayList<CAR_OWNER>();
	}

	/**
	 * Entries are appended to the current list, so calling this twice on one object repeats them.
	 */
	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}
		
		add_url = jo.optString("add_url");

		// When car_owners is missing or not an array, optJSONArray gives null and the list is left
		// as it was.
		JSONArray tmpCarOwnerList = jo.optJSONArray("car_owners");
		if (null != tmpCarOwnerList) {
			for (int i = 0; i < tmpCarOwnerList.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object. That ends the
				// parse, and the entries read so far stay in the list.
				JSONObject object = tmpCarOwnerList.getJSONObject(i);
				CAR_OWNER tmpCarOwner = new CAR_OWNER();
				tmpCarOwner.fromJson(object);
				car_owners.add(tmpCarOwner);
			}
		}
	}

	/**
	 * car_owners is always written, as an empty array when the list has no entries.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		/**
		 * for car_owners
		 */
		JSONArray carOwnerArray = new JSONArray();

		jo.put("add_url", add_url);

		for (int i = 0; i < car_owners.size(); i++) {
			carOwnerArray.put(car_owners.get(i).toJson());
		}
		jo.put("car_owners", carOwnerArray);

		return jo;
	}
}
