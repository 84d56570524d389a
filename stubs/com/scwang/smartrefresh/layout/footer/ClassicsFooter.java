// Stand-in for ClassicsFooter of SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves.
// A line of text below the content that tells the state of a pull up; SmartRefreshLayout sets the text.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("上拉加载更多");
    }
}
