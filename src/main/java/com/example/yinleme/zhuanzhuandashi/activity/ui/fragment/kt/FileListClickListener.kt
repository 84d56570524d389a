/*
 * Click handler that opens FileListActivity for one tool menu entry and passes that entry's type
 * and title as extras.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean

import kotlin.jvm.internal.Ref

class FileListClickListener(
    private val fragment: HomePageFragment,
    private val bean: Ref.ObjectRef<MenuInforBean>
) : View.OnClickListener {

    /**
     * Reads the holder's element when clicked rather than when constructed, so it uses whichever
     * entry the holder holds at that moment.
     */
    override fun onClick(v: View?) {
        val intent1 = Intent(fragment.getActivity(), FileListActivity::class.java)
        intent1.putExtra("type", bean.element.type)
        intent1.putExtra("title", bean.element.name)
        fragment.startActivity(intent1)
    }
}
