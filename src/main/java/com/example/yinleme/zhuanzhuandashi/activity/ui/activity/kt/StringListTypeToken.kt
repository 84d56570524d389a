/*
 * Subclasses Gson's TypeToken so the generic type List<String> survives erasure at runtime.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
