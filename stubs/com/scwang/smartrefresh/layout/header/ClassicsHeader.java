// Stand-in for ClassicsHeader of SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
// A line of text above the content that tells the state of a pull down; SmartRefreshLayout sets the text.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("下拉刷新");
    }
}
