/*
 * For each BaseSocketBean received, writes a fixed upRecord log entry without reading the bean's
 * contents.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import unnamed.LogUtil

internal object SocketBeanUpRecordLogger : Function1<BaseSocketBean, Unit> {
    override fun invoke(bean: BaseSocketBean) {
        LogUtil.log("upRecord", "更新结果的key1：")
    }
}
