/* Stand-in for the ActiveAndroid ORM bundled with the framework: a model that is read from JSON. */
package com.external.activeandroid;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataBaseModel extends Model {
    public abstract void fromJson(JSONObject jo) throws JSONException;
}
