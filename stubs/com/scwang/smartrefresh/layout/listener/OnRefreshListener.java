// Stand-in for the refresh listener of SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
// Called when a pull down past the header is released.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
