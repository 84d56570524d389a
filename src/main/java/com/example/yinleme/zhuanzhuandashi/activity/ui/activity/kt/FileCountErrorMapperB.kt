/*
 * One shared function object that turns any Throwable into a new FileCountBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

internal object FileCountErrorMapperB : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean = FileCountBean()
}
