/*
 * Stores messages in the local ActiveAndroid MESSAGE table and syncs new ones from the server.
 * Static helpers list, count unread, find, and delete rows. getList requests messages newer than
 * the last sync time and inserts only ids not yet stored, each marked unread. It then saves the
 * new sync time and the raw reply in the "user_info" preferences. When offline, getList replays
 * the cached reply through the same insertion, so listeners still receive the last list.
 */
package com.veltarex.scrm.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.external.activeandroid.query.Delete;
import com.external.activeandroid.query.Select;
import com.external.activeandroid.util.Log;
import com.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.MESSAGE;
import com.veltarex.scrm.Protocol.bean.MessageResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel extends BaseModel {

    public MessageModel(Context context) {
		super(context);
		mShared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
	}
    
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

    public static List<MESSAGE> getMessages(){
        // Returns every stored message, ordered by MESSAGE_id descending.
        return new Select().from(MESSAGE.class).orderBy("MESSAGE_id DESC").execute();
    }
    
    
    public static void deleteAll() {
    	new Delete().from(MESSAGE.class).execute();
    }
    
    public static void delete(MESSAGE message) {
        // Deletes whichever rows have a MESSAGE_id equal to this message's id.
        new Delete().from(MESSAGE.class).where("MESSAGE_id = ?", message.id).execute();
    }
    
    public static int getUnreadMessageNum() {
    	// Loads all rows with is_read = 0 just to count them; getList inserts new messages with
    	// that value.
    	return new Select().from(MESSAGE.class).where("is_read = 0").execute().size();
    }
    
    public static MESSAGE find(String message_id) {
		// Returns null when no row matches, which getList uses to skip messages it already stored.
		return new Select().from(MESSAGE.class).where("MESSAGE_id = ?", message_id).executeSingle();
	}
    
    public void getList() {
		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mContext, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Offline: store any new messages from the cached response
			String index_cache = mShared.getString("index_cache", "");
			// Defaults to "0" when no sync has ever completed.
			String lastTime = mShared.getString("message_last_time", "0");
            try {
                if(!TextUtils.isEmpty(index_cache)){
                    JSONObject jo = new JSONObject(index_cache);
                    MessageResponse mResponse = new MessageResponse();
                    mResponse.fromJson(jo);
                    if (mResponse.error == 0) {
                        // The duplicate check by id means replaying the same cache adds nothing
                        // that is already stored.
                        for (MESSAGE message : mResponse.data.messages) {
                            if (find(message.id) == null) {
                                message.last_time = lastTime;
                                message.is_read = 0;
                                // read_time is set to the insert time even though the message is
                                // stored as unread.
                                message.read_time = System.currentTimeMillis();
                                message.save();
                            }
                        }
                        // Nothing was fetched, so message_last_time stays for the next real sync.
                        OnMessageResponse(ApiInterface.MESSAGE, jo, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
			return;
		}
		
		// Read before the request is sent, so every message inserted from this reply records the
		// previous sync time, for example "0" on the first sync.
		final String lastTime = mShared.getString("message_last_time", "0");

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// Logs the raw reply, or "null", under the tag "xixi".
					Log.e("xixi", String.valueOf(jo));
					MessageModel.this.callback(this, url, jo, status);
					if (jo != null) {
						MessageResponse mResponse = new MessageResponse();
						mResponse.fromJson(jo);
						// When the error code is non-zero, nothing is saved and listeners get no
						// notification; only BaseModel's callback above has run.
						if (mResponse.error == 0) {
							// The new sync time is taken when the reply arrives, not when the
							// request was sent.
							Date curDate = new Date(System.currentTimeMillis());
							for (MESSAGE message : mResponse.data.messages) {
								if (find(message.id) == null) {
									message.last_time = lastTime;
									message.is_read = 0;
									message.read_time = System.currentTimeMillis();
									message.save();
								}
							}
							// The format has minute precision, and this string is sent as
							// last_time on the next request.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String dateString = formatter.format(curDate);
							mEditor.putString("message_last_time", dateString);
							// The raw reply is cached as the source for the offline replay at the
							// top of this method.
							mEditor.putString("index_cache", jo.toString());
							mEditor.commit();
							OnMessageResponse(url, jo, status);
						}
					}
				} catch (JSONException e) {
				}
			}
		};

		String url = ApiInterface.MESSAGE;

		// Returns if a request to the MESSAGE URL is already in flight.
		if (this.isSendingMessage(url)) {
			return;
		}

		// Appends the previous sync time to the MESSAGE URL with "&", so a first sync sends
		// last_time=0.
		cb.url(url + "&last_time=" + lastTime).type(JSONObject.class);
		this.ajax(cb);
	}
}
