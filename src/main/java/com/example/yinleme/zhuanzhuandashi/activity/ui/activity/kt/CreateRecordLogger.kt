/*
 * Serializes each addTask reply bean to JSON with Gson and writes it to AppLogger after the
 * "baseSocketBean:" prefix.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.google.gson.Gson
import unnamed.AppLogger

class CreateRecordLogger : (BaseSocketBean) -> Unit {
    override fun invoke(baseSocketBean: BaseSocketBean) {
        val str = Gson().toJson(baseSocketBean)
        AppLogger.log("baseSocketBean:$str");
    }
}
