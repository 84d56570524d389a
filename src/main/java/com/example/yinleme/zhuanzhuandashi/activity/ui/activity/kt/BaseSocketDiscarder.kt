package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Ignores its BaseSocketBean argument, so invoking it has no effect.
 */
class BaseSocketDiscarder : Function1<BaseSocketBean, Unit> {
    override fun invoke(r: BaseSocketBean) {
    }

    companion object {
        @JvmField
        val INSTANCE: BaseSocketDiscarder = BaseSocketDiscarder()
    }
}
