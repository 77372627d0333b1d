/* Stand-in for the MarqueeView library: an item that the marquee shows. */
package com.sunfusheng.marqueeview;

public interface IMarqueeItem {
    CharSequence marqueeMessage();
}
