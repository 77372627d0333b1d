/*
 * ImageView subclass that adds only the code and layout-inflation constructors, so it behaves
 * exactly like ImageView.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 网络图片（头像），由Glide加载（圆形由GlideCircleTransform裁剪）
 */
public class RoundedWebImageView extends ImageView {
    public RoundedWebImageView(Context context) {
        super(context);
    }

    public RoundedWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
