/*
 * Raw-typed subtype of the Android WebView ValueCallback that adds no members.
 */
package unnamed;

import android.webkit.ValueCallback;

public interface WebValueCallback extends ValueCallback {
}
