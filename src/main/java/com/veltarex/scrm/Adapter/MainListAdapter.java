/*
 * Lists managed stores as single text rows, reusing rows through a ViewHolder. Each row shows the
 * store name. The name is highlighted when the store id matches the user's default store. When the
 * user's is_level is 1, every row after the first is indented.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.MANAGE_STORE;
import com.veltarex.scrm.R;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {
    private ArrayList<MANAGE_STORE> data;
    private Context context;

    public MainListAdapter(Context context, ArrayList<MANAGE_STORE> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MANAGE_STORE store = data.get(position);
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.main_view, null);
            holder.main_text = (TextView) view.findViewById(R.id.main_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry skips binding, so the row keeps whatever it showed before.
        if (store != null){
            holder.main_text.setText(store.manage_store_name);
            // The numeric id becomes a string through "" + id so it can be compared with the
            // string default store id. Without a user there is no highlight.
            if(UserModel.user != null && ("" + store.manage_store_id).equals(UserModel.getDefault_store_id())){
                holder.main_text.setTextColor(context.getResources().getColor(R.color.che_color));
            } else {
                holder.main_text.setTextColor(context.getResources().getColor(R.color.che_title));
            }

            if(UserModel.user != null && UserModel.user.is_level == 1 && position > 0){
                // setPadding takes pixels, so the indent is 48 px regardless of screen density.
                // The else branch clears the indent on reused rows.
                holder.main_text.setPadding(48, 0, 0, 0);
            } else {
                holder.main_text.setPadding(0, 0, 0, 0);
            }
        }
        return view;
    }

    public class ViewHolder {
        TextView main_text;
    }
}
