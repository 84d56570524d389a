/*
 * Supplies a success handler for record-update results that writes one fixed line under the
 * upRecord tag and ignores the bean's contents.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import unnamed.AppLogger

typealias UpdateRecordSuccessHandler = (BaseSocketBean?) -> Unit

private fun logSuccess(bean: BaseSocketBean?) {
    AppLogger.e("upRecord", "更新结果的key1：")
}

val updateRecordSuccessLogger: UpdateRecordSuccessHandler = ::logSuccess
