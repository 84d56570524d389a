/*
 * Takes each BaseSocketBean as a one-argument function and drops it, so it can be passed wherever
 * a result handler is required.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import kotlin.jvm.functions.Function1

internal object BeanIgnoringConsumer : Function1<BaseSocketBean, Unit> {
    private fun handleBean(bean: BaseSocketBean) {
        // Intentionally empty: the result is ignored.
    }

    override fun invoke(bean: BaseSocketBean) {
        handleBean(bean)
    }
}
