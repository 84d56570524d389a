/*
 * Turns any Throwable into a new BannerBean typed as BaseSocketBean and ignores the throwable's
 * contents, so an error path yields a bean instead of an exception.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import kotlin.jvm.functions.Function1

internal object ThrowableToBeanMapper : Function1<Throwable, BaseSocketBean> {
    private fun toErrorBean(throwable: Throwable): BaseSocketBean = BannerBean()

    override fun invoke(throwable: Throwable): BaseSocketBean = toErrorBean(throwable)
}
