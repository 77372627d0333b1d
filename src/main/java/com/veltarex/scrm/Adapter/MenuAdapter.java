/*
 * Binds user-center menu entries into list rows with logo, title, subtitle, badge dot and
 * separators, reusing rows through a ViewHolder kept in the view tag. On the version update row,
 * the subtitle area shows a new-version label when HomeModel's version is above the app's version
 * code, and the installed version name otherwise. Taps are routed by title. The version row
 * reports the check result. The change-password row opens EditPasswordActivity. Any other row
 * opens its url in WebViewActivity when a network is available. The context is cast to Activity.
 */
package com.veltarex.scrm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.view.ToastView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.external.eventbus.EventBus;
import com.veltarex.scrm.Activity.EditPasswordActivity;
import com.veltarex.scrm.Activity.ProfileActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Protocol.bean.USERCENTER_MENU;
import com.veltarex.scrm.Protocol.bean.VERSION;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.ZhuanApp;

import java.util.List;

import org.json.JSONException;

/**
 * 通用布局cell
 *
 */
public class MenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    public List<USERCENTER_MENU> publicList;

    public MenuAdapter(Context mContext, List<USERCENTER_MENU> datum) {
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
            // The row is inflated without a parent. Its holder is then stored in the tag so that
            // later binds and the click handler reach the same views.
            view = mInflater.inflate(R.layout.f0_profile_cell, null);

            /**布局id对应改这里**/
            viewHolder.topView = (FrameLayout) view.findViewById(R.id.topView);
            viewHolder.menu_logo = view.findViewById(R.id.menu_logo);
            viewHolder.menu_name = view.findViewById(R.id.menu_name);
            viewHolder.menu_subtitle = view.findViewById(R.id.menu_subtitle);
            viewHolder.bottomLine = view.findViewById(R.id.bottomLine);
            viewHolder.ivReddot  = view.findViewById(R.id.isreddot);
            viewHolder.new_version = view.findViewById(R.id.new_version);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final USERCENTER_MENU menu = publicList.get(position);

        /**不管是否显示，重新赋值**/
        if (menu.badge == 1){//脚标
            viewHolder.ivReddot.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the dot's space in the layout.
            viewHolder.ivReddot.setVisibility(View.INVISIBLE);
        }
        if (menu.isTop == 1) {//上分割线
            viewHolder.topView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.topView.setVisibility(View.GONE);
        }
        if (menu.isBottom == 1) {
            viewHolder.bottomLine.setVisibility(View.GONE);
        }else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        viewHolder.menu_name.setText(menu.title);
        // The display here matches any title containing 版本更新, while the click handler below
        // requires an exact match.
        if(menu.title.contains("版本更新")){
            VERSION version = HomeModel.getInstance((Activity) mContext).version;
            // A missing version counts as no update. For example, version 12 against installed
            // code 11 shows the new-version label and hides the subtitle, while 11 against 11
            // shows the installed version name.
            if(version != null && version.version > ZhuanApp.getInstance().getVersionCode()){
                viewHolder.new_version.setVisibility(View.VISIBLE);
                viewHolder.menu_subtitle.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.new_version.setVisibility(View.GONE);
                viewHolder.menu_subtitle.setVisibility(View.VISIBLE);
                viewHolder.menu_subtitle.setText("当前版本V" + ZhuanApp.getInstance().getAppVersionName());
            }
        }else {
            // An empty remark hides the subtitle with INVISIBLE, so the subtitle still takes up
            // its space.
            if (TextUtils.isEmpty(menu.remark)) {
                viewHolder.menu_subtitle.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.menu_subtitle.setText(menu.remark);
                viewHolder.menu_subtitle.setVisibility(View.VISIBLE);
            }
        }
        // With no logo nothing is loaded, so a reused row keeps the image it last showed.
        if (!TextUtils.isEmpty(menu.logo)) {
            RequestOptions ro = new RequestOptions();
            ro.error(R.drawable.default_carowner_logo);

            Glide.with(mContext)
                    .setDefaultRequestOptions(ro)
                    .load(menu.logo)
                    .into(viewHolder.menu_logo);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's tag holds its own ViewHolder, so only that row's dot is
                // hidden, and the badge field stays unchanged.
                ViewHolder h = (ViewHolder)view.getTag();
                h.ivReddot.setVisibility(View.GONE);
                if("版本更新".equals(menu.title)){
                    VERSION latestVersion = HomeModel.getInstance((Activity) mContext).version;
                    // The toast appears only when there is no newer version, but the event below
                    // is posted either way.
                    if (latestVersion == null || latestVersion.version <= ZhuanApp.getInstance().getVersionCode()) {
                        ToastUtil.getInstance(mContext).shortToast("当前已是最新版本了");
                    }
                    if(mContext instanceof ProfileActivity) {
                        // The 0x03 message is posted to EventBus subscribers only when the list is
                        // hosted by ProfileActivity.
                        Message msg = new Message();
                        msg.what = 0x03;
                        EventBus.getDefault().post(msg);
                    }
                }else if ("修改密码".equals(menu.title)){
                    Intent intent = new Intent(mContext, EditPasswordActivity.class);
                    mContext.startActivity(intent);
                }else {
                    // A getNetwork result of 0 is treated as offline: a centered toast is shown
                    // and no page opens.
                    int network = ZalteZaApp.getInstance().getNetwork();
                    if (network == 0) {
                        ToastView toast = new ToastView(mContext, "网络连接不可用，请稍候重试");
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return;
                    }
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("weburl", menu.url);
                    // If the menu cannot be converted to JSON, the page still opens with only the
                    // weburl extra.
                    try {
                        intent.putExtra("menu", menu.toJson().toString());
                    } catch (JSONException e) {
                    }
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    class ViewHolder
    {
        FrameLayout topView;
        ImageView menu_logo;
        TextView menu_name;
        TextView menu_subtitle;
        View bottomLine;
        ImageView ivReddot;
        TextView new_version;
    }
}
