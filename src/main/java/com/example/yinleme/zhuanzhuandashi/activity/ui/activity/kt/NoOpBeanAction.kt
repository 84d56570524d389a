/*
 * Accepts a BaseSocketBean and does nothing with it, returning Unit.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object NoOpBeanAction : (BaseSocketBean) -> Unit {
    override fun invoke(bean: BaseSocketBean) {
    }
}
