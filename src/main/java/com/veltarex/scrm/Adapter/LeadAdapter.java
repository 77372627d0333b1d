/*
 * Pages a first-run guide in a ViewPager, with one inflated page per background resource in
 * imageBg, and removes each page when it is destroyed. The last page shows a start button. It
 * opens SigninActivity, stores isFirstRunLead as false in the user_info preferences, and finishes
 * the host. The host is cast to LeadActivity, so the context passed in must be that activity.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarex.scrm.Activity.LeadActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.R;

/**
 * 第一次安装后的的导引页的适配器
 */
public class LeadAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private int[] imageBg;
    private Context mContext;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    public LeadAdapter(Context mContext, int[] imageBg) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.imageBg = imageBg;
        // The editor is created once and reused by the start button's click handler.
        shared = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    @Override
    public int getCount() {
        return imageBg.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and then added to the container below.
        View convertView = mInflater.inflate(R.layout.lead_item, null);
        ImageView leadImg = (ImageView) convertView.findViewById(R.id.lead_item);
        TextView start_expexperience = (TextView) convertView.findViewById(R.id.start_expexperience);
        leadImg.setBackgroundResource(imageBg[position]);
        ((ViewPager) container).addView(convertView, 0);
        // Only the last page shows the start button. For example, with three images that is
        // position 2.
        if ((imageBg.length - 1) == position) {
            start_expexperience.setVisibility(View.VISIBLE);
            start_expexperience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, SigninActivity.class);
                    mContext.startActivity(intent);
                    ((LeadActivity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    // commit writes the preference synchronously, so the value is stored before
                    // finish runs.
                    editor.putBoolean("isFirstRunLead", false);
                    editor.commit();
                    ((LeadActivity) mContext).finish();
                }
            });
        }
        return convertView;
    }
}
