// Stand-in for RefreshLayout of SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
// What the app's listeners and default initializer are handed: the refresh layout itself.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

public interface RefreshLayout {
    /** The refresh layout as a view. */
    ViewGroup getLayout();
}
