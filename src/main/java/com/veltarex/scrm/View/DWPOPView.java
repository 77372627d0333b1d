/*
 * A frame layer that drops down under the home title. setAdapterView puts a single content view
 * into it. showanimation toggles it: hiding is instant, and showing fades the layer in while the
 * content slides down from above.
 */
package com.veltarex.scrm.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 首页门店下拉框：标题下方展开的半透明层，内容由setAdapterView放入
 */
public class DWPOPView extends FrameLayout {
    private View mContentView;

    public DWPOPView(Context context) {
        this(context, null);
    }

    public DWPOPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterView(View view) {
        // Any previous content is removed, so the layer always holds one child and mContentView
        // matches it.
        removeAllViews();
        mContentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 隐藏时展开，显示时收起
     */
    public void showanimation() {
        // A visible layer is hidden at once, with no closing animation.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(200);
        startAnimation(fade);
        if (mContentView != null) {
            // The content starts one of its own heights above its place and slides down to zero
            // offset. Both animations last 200 ms.
            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(200);
            mContentView.startAnimation(slide);
        }
    }
}
