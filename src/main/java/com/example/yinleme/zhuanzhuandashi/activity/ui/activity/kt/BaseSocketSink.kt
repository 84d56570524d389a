package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Discards each BaseSocketBean it is given, with no side effect.
 */
class BaseSocketSink : Function1<BaseSocketBean, Unit> {
    override fun invoke(r: BaseSocketBean) {
    }

    companion object {
        @JvmField
        val INSTANCE: BaseSocketSink = BaseSocketSink()
    }
}
