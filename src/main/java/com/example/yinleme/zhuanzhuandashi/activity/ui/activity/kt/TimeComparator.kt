/*
 * Orders FileInForBean entries by time so that the newest come first.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

class TimeComparator : Comparator<FileInForBean?> {

    private fun compareByTime(o1: FileInForBean?, o2: FileInForBean?): Int {
        // A larger time sorts earlier: times 5 and 9 return 1, so 9 comes first. Both beans and
        // their times must be non-null, or the !! throws.
        return if (o1?.time!! < o2?.time!!) {
            1
        } else if (o1?.time!! > o2?.time!!) {
            -1
        } else {
            0
        }
    }

    override fun compare(o1: FileInForBean?, o2: FileInForBean?): Int {
        return compareByTime(o1,o2)
    }
}
