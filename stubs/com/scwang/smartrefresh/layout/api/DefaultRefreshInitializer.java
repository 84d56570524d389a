// Stand-in for the default-initializer callback of SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry
// serves. Runs for every refresh layout as it is created.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshInitializer {
    void initialize(Context context, RefreshLayout layout);
}
