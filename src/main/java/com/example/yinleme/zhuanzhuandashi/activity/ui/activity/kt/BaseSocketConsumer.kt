/*
 * Takes a BaseSocketBean and ignores it; it holds no state, so one shared instance exposed as a
 * static field is reused.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

class BaseSocketConsumer : Function1<BaseSocketBean, Unit> {
    override fun invoke(r: BaseSocketBean) {
    }

    companion object {
        @JvmField
        val INSTANCE: BaseSocketConsumer = BaseSocketConsumer()
    }
}
