/*
 * Usable directly as an error-mapping function; the throwable's content never affects the returned
 * bean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * 错误兜底：默认构造一份 BaseSocketBean
 */
object ErrorSocketBeanMapper : (Throwable) -> BaseSocketBean {
    override fun invoke(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
