/*
 * Turns any updateRecord failure into a new BaseSocketBean, so the stream completes through
 * UpRecordLogger.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

class UpRecordErrorMapper : (Throwable) -> BaseSocketBean {
    override fun invoke(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
