package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.reflect.TypeToken

// Gson type token for a list of FileInForBean
class FileInForBeanListType : TypeToken<List<FileInForBean>>()
