/*
 * Binds a list of car owners into list rows showing name, phone, plate and an avatar loaded
 * through Glide, reusing rows through a ViewHolder kept in the view tag. The size of the list
 * decides the layout. With one owner the extra info block is shown. With several owners it is
 * hidden, and tapping a row opens that owner's detail page in WebViewActivity.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Protocol.bean.CAR_OWNER;
import com.veltarex.scrm.R;

import java.util.List;

public class CarOwnerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    public List<CAR_OWNER> publicList;

    public CarOwnerAdapter(Context mContext, List<CAR_OWNER> datum) {
        this.mContext = mContext;
        this.publicList = datum;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return publicList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the owner, and getItemId is always 0, so code
        // that needs the owner must read publicList directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.car_owner_cell, null);

            viewHolder.topView = (FrameLayout) view.findViewById(R.id.topView);
            viewHolder.owner_avatar = view.findViewById(R.id.owner_avatar);
            viewHolder.owner_name = view.findViewById(R.id.owner_name);
            viewHolder.owner_mobile = view.findViewById(R.id.owner_mobile);
            viewHolder.owner_pai = view.findViewById(R.id.owner_pai);
            viewHolder.carowcer_info = view.findViewById(R.id.carowcer_info);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Everything below is set on every call, since a recycled row may still show another
        // owner's data.
        final CAR_OWNER car_owner = publicList.get(position);
        viewHolder.owner_name.setText(car_owner.name);
        viewHolder.owner_mobile.setText(car_owner.tel);
        viewHolder.owner_pai.setText(car_owner.cpai);

        // If the logo fails to load, the default owner drawable is shown instead.
        GlideApp.with(mContext)
                .load(car_owner.logo)
                .error(R.drawable.default_carowner_logo)
                .into(viewHolder.owner_avatar);
        if(publicList.size() > 1){//多个车主 独立一个cell样式
            viewHolder.carowcer_info.setVisibility(View.GONE);
        }else {
            viewHolder.carowcer_info.setVisibility(View.VISIBLE);
        }
        // A new listener is set on each bind, so the click captures the owner at the current
        // position rather than the owner the recycled row was first built for. The click does
        // nothing when there is only one owner or when detail_url is empty.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publicList.size() > 1 && !TextUtils.isEmpty(car_owner.detail_url)) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("weburl", car_owner.detail_url);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    class ViewHolder
    {
        FrameLayout topView;
        RoundedImageView owner_avatar;
        TextView owner_name;
        TextView owner_mobile;
        TextView owner_pai;
        LinearLayout carowcer_info;
    }
}
