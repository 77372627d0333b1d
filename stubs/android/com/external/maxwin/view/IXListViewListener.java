/* Stand-in for the XListView library: its refresh / load-more listener. */
package com.external.maxwin.view;

public interface IXListViewListener {
    void onRefresh(int id);

    void onLoadMore(int id);
}
