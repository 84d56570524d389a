package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Returns a newly built BaseSocketBean whatever throwable arrives.
 */
class BaseSocketDefault : Function1<Throwable, BaseSocketBean> {
    override fun invoke(t: Throwable): BaseSocketBean = BaseSocketBean()

    companion object {
        @JvmField
        val INSTANCE: BaseSocketDefault = BaseSocketDefault()
    }
}
