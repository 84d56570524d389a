package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/**
 * Each call builds a new FileCountBean and never examines the throwable.
 */
class FileCountRecovery : Function1<Throwable, FileCountBean> {
    override fun invoke(t: Throwable): FileCountBean = FileCountBean()

    companion object {
        @JvmField
        val INSTANCE: FileCountRecovery = FileCountRecovery()
    }
}
