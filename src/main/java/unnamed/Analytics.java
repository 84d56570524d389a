/*
 * Lazily created singleton that forwards analytics events to MobclickAgent. Most methods build the
 * event id by appending a fixed suffix to the caller's key, so one key yields a family of ids. The
 * two upload-failure methods send fixed ids instead.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class Analytics {

    /**
     * Volatile so that the double-checked locking below publishes a fully constructed instance to
     * other threads.
     */
    public static volatile Analytics instance;

    public static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    /**
     * For the key "merge", the event id sent is "merge_convert".
     */
    public void logConvert(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_convert");
    }

    public void logConvertFailure(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_convert_failure");
    }

    public void logConvertFailureTimeout(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_convert_failure_timeout");
    }

    public void logConvertSuccess(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_convert_success");
    }

    public void logFileDetails(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_file_details");
    }

    public void logFileSelect(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_file_select");
    }

    public void logUpFileFail(Context context) {
        MobclickAgent.onEvent(context, "up_file_fail");
    }

    public void logUpFileServiceFail(Context context) {
        MobclickAgent.onEvent(context, "up_file_service_fail");
    }

    public void logVipHint(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_vip_hint");
    }

    public void logVipHintToOpen(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey + "_vip_hint_to_open");
    }
}
