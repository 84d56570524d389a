// Stand-in for TbsReaderView of Tencent's X5 web engine (TBS), the document reader whose engine core cannot run on the
// JVM. Plain: it shows the path of the file it is asked to open.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TbsReaderView extends FrameLayout {
    private final TextView text;

    /** Reader callback; the app passes one with nothing to call. */
    public interface b {
    }

    public TbsReaderView(Context context, b callback) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether a file of this type can be opened: any file with an extension can be shown by its path. */
    public boolean f(String extension, boolean unused) {
        return extension != null && !extension.isEmpty();
    }

    /** Opens the file given as "filePath". */
    public void e(Bundle args) {
        text.setText(args.getString("filePath"));
    }

    /** Closes the file. */
    public void d() {
        text.setText(null);
    }
}
