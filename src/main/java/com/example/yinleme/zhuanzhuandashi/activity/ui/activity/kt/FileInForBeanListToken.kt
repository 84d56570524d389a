package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<FileInForBean> past erasure, so Gson knows the element type.
 */
class FileInForBeanListToken : TypeToken<List<FileInForBean>>() {
}
