// Stand-in for the load-more listener of SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
// Called when a pull up past the footer is released.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
