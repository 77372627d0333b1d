/*
 * Binds a list of stored MESSAGE records to list rows that show title, content, time and a read
 * marker. Tapping a row while online opens the message's http link in WebViewActivity, after first
 * marking the message read and saving it. A long press shows one shared confirmation dialog. Its
 * confirm button deletes the message through MessageModel.delete and then makes the hosting
 * MessageActivity reload its data. The adapter reads the caller's list directly, so getCount and
 * getView always reflect that list's current contents.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.view.MyDialog;
import com.ZalteZa.view.ToastView;
import com.veltarex.scrm.Activity.MessageActivity;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Protocol.bean.MESSAGE;
import com.veltarex.scrm.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter implements OnClickListener{
    /**
     * Holds the caller's list reference as is; every getCount and getView call reads it fresh.
     */
    public List<MESSAGE> publicList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * A single dialog is built once and shared by all rows. Each long press replaces its button
     * listeners, so confirm always acts on the row that was pressed last.
     */
    private MyDialog dialog;

    public MessageAdapter(Context context, List<MESSAGE> list) {
        mContext = context;
        publicList = list;
        mInflater = LayoutInflater.from(context);
        dialog = new MyDialog(mContext, "删除消息", "确定要删除该条消息吗？", false);
    }

    @Override
    public int getCount() {
        return publicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the MESSAGE, so callers that need the record
        // must index publicList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when the list has no view to recycle. The holder stored in the
        // view's tag caches the child views, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.h0_message_item, null);
            holder.item = (LinearLayout) convertView
                    .findViewById(R.id.message_item_view);
            holder.isRead = (ImageView) convertView.findViewById(R.id.message_item_isread);
            holder.title = (TextView) convertView.findViewById(R.id.message_title);
            holder.content = (TextView) convertView.findViewById(R.id.message_content);
            holder.date = (TextView) convertView.findViewById(R.id.message_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the listeners below capture this position's message. They are set again on
        // every bind, so a recycled view never acts on the message it showed before.
        final MESSAGE message = publicList.get(position);
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.date.setText(message.time);
        // Only is_read == 1 shows the normal shape. Any other value, including the 0 that
        // MessageModel stores for new messages, shows the selected shape.
        if(message.is_read == 1){
            holder.isRead.setImageResource(R.drawable.shape_noraml);
        }else{
            holder.isRead.setImageResource(R.drawable.shape_selected);
        }
        
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network value of 0 means offline: the toast shows and the message is neither
                // marked read nor opened.
                if(ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(mContext, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Only non-empty links that start with "http" (which includes "https") are opened.
                // Tapping any other message leaves it unread.
                if(!TextUtils.isEmpty(message.content_url) && message.content_url.startsWith("http")){
                    // The read flag and read time are saved before the page opens, so the marker
                    // shows as read the next time this row is bound.
                    message.read_time = System.currentTimeMillis();
                    message.is_read = 1;
                    message.save();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("weburl", message.content_url);
                    mContext.startActivity(intent);
                }
                
            }
        });	
        
        convertView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                dialog.setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Removes the database row whose MESSAGE_id matches this message, then
                        // reloads through the host. The cast requires the adapter to have been
                        // built with a MessageActivity context; any other context throws
                        // ClassCastException.
                        MessageModel.delete(message);
                        ((MessageActivity) mContext).loadData();
                    }
                });

                dialog.show();
                // Consumed, so the tap handler does not also open the message.
                return true;
            }
        });

        return convertView;
    }

    class ViewHolder {
        LinearLayout item;
        ImageView isRead;
        TextView title;
        TextView content;
        TextView date;
    }

    @Override
    public void onClick(View v) {
    }

}
