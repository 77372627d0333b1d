/*
 * Guide screen that pages through the drawables in imageBg with a ViewPager, using LeadAdapter.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.veltarex.scrm.Adapter.LeadAdapter;
import com.veltarex.scrm.R;

/**
 * 第一次安装后的导引页
 */
public class LeadActivity extends Activity {
    /**
     * Handed unchanged to LeadAdapter; this order is the order of the guide images.
     */
    private int[] imageBg = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,
            R.drawable.guide4, R.drawable.guide5, R.drawable.guide6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        ViewPager viewPager = (ViewPager) findViewById(R.id.lead_pager);
        viewPager.setAdapter(new LeadAdapter(this, imageBg));
    }
}
