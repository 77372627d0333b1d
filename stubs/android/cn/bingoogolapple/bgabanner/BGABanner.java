/* Stand-in for the BGABanner library: a pager of local images (the guide pages); a tap reports the page. */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's banner, this stub has no page indicator, auto-play or looping: it is a
 * plain ViewPager with one image view per resource.
 */
public class BGABanner extends FrameLayout {
    private final ViewPager pager;
    private final List<ImageView> views = new ArrayList<ImageView>();
    private Delegate delegate;

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** One page per drawable, decoded no larger than the given size needs. */
    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... resIds) {
        views.clear();
        for (int i = 0; i < resIds.length; i++) {
            final ImageView view = new ImageView(getContext());
            view.setScaleType(scaleType);
            Bitmap bitmap = decode(resIds[i], size);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(resIds[i]);
            }
            final int position = i;
            view.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onBannerItemClick(BGABanner.this, view, null, position);
                }
            });
            views.add(view);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public int getItemCount() {
        return views.size();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    /** Halves the image while the half still covers the wanted size (the larger of max and min). */
    private Bitmap decode(int resId, BGALocalImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        float width = Math.max(size.maxWidth, size.minWidth);
        float height = Math.max(size.maxHeight, size.minHeight);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }
}
