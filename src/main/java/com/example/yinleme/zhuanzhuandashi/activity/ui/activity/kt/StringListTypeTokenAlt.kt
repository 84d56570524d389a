/*
 * Another TypeToken subclass capturing List<String> for Gson, identical to StringListTypeToken.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.google.gson.reflect.TypeToken

class StringListTypeTokenAlt : TypeToken<List<String>>()
