/*
 * Turns any createRecord request failure into a new BaseSocketBean, so the stream carries on into
 * doOnNext.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

class CreateRecordErrorMapper : (Throwable) -> BaseSocketBean {
    override fun invoke(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
