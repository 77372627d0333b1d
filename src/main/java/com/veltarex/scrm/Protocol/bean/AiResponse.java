/*
 * Shape of the ai_helper_tips reply: an error code and message, plus a list of titled links and a
 * separate more link.
 */
package com.veltarex.scrm.Protocol.bean;

import com.sunfusheng.marqueeview.IMarqueeItem;

import java.util.List;

public class AiResponse {
	public String msg;
	public String no;
	public AI ai_helper_tips;
	public int error;

    public class AI {
        public List<AiItem> list;
        public String more_url;
    }

    public class AiItem implements IMarqueeItem {
        public String url;
        public String title;

        /**
         * Each item shows its title as the marquee text.
         */
        @Override
        public CharSequence marqueeMessage() {
            return title;
        }
    }
}
