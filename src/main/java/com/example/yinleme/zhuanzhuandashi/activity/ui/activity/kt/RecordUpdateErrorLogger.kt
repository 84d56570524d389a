/*
 * Writes a fixed upRecord log entry for any throwable, whatever its content.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.LogUtil

internal object RecordUpdateErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        LogUtil.log("upRecord", "更新结果的key2：")
    }
}
