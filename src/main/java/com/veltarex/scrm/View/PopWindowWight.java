/*
 * Shows a bottom share panel inflated from view_share in a PopupWindow. It forwards the tapped
 * target to an OnShareDataListener. A shared instance keeps the activity set by setActivity, which
 * must be called before showShareDialog because the panel is inflated from it. Every button closes
 * the panel before the listener is called, and the cancel button only closes it.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.veltarex.scrm.R;

/**
 * 底部分享面板：微信、朋友圈、QQ、QQ空间
 */
public class PopWindowWight {
    /**
     * A single instance serves the whole app. mActivity is whatever the last setActivity call
     * stored.
     */
    private static PopWindowWight instance;
    private Activity mActivity;

    /**
     * There is one callback per share button. llXinlang is the one called for the view_share_qzone
     * button.
     */
    public interface OnShareDataListener {
        void llWeixin(View v);

        void llWeixinCircle(View v);

        void llQQ(View v);

        void llXinlang(View v);
    }

    public static synchronized PopWindowWight getInstance() {
        if (instance == null) {
            instance = new PopWindowWight();
        }
        return instance;
    }

    /**
     * Returns this so callers can chain the setter into showShareDialog.
     */
    public PopWindowWight setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public void showShareDialog(View anchor, final OnShareDataListener listener) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_share, null);
        // A focusable popup takes key events, so back closes it.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside touch lets taps outside the panel dismiss
        // it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the panel for every button. The cancel button matches
                // none of the branches below, so it only dismisses.
                popup.dismiss();
                int id = v.getId();
                if (id == R.id.view_share_weixin) {
                    listener.llWeixin(v);
                } else if (id == R.id.view_share_circle) {
                    listener.llWeixinCircle(v);
                } else if (id == R.id.view_share_qq) {
                    listener.llQQ(v);
                } else if (id == R.id.view_share_qzone) {
                    listener.llXinlang(v);
                }
            }
        };
        view.findViewById(R.id.view_share_weixin).setOnClickListener(click);
        view.findViewById(R.id.view_share_circle).setOnClickListener(click);
        view.findViewById(R.id.view_share_qq).setOnClickListener(click);
        view.findViewById(R.id.view_share_qzone).setOnClickListener(click);
        view.findViewById(R.id.view_share_cancel).setOnClickListener(click);
        // Gravity.BOTTOM places the panel at the bottom of the window that contains the anchor.
        // The anchor's own position does not matter.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
