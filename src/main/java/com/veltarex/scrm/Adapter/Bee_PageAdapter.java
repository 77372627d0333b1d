/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each position's own view is added to the
 * container and also returned as the page key, so isViewFromObject matches pages by identity.
 * destroyItem leaves views attached.
 */
package com.veltarex.scrm.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class Bee_PageAdapter extends PagerAdapter {
    private boolean isViewFromObject;

    public List<View> mListViews;

    public Bee_PageAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any exception from addView is ignored, for example when the view is still attached from
        // an earlier call, and the view is returned anyway.
        try {
            //正常使用时
            container.addView(mListViews.get(position), 0);
        } catch (Exception e) {
        }
        return mListViews.get(position);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        isViewFromObject = view == object;
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
