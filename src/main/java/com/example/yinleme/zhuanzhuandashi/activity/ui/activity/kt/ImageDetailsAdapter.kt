/*
 * Binds each ImageToPdfBean to the item_image_details layout by loading its url into that layout's
 * ImageView through ImageLoader2, passing the image_default drawable. BaseQuickAdapter keeps the
 * list it is given, so it renders the caller's list directly.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import unnamed.ImageLoader2

class ImageDetailsAdapter(list: MutableList<ImageToPdfBean>) :
    BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>(R.layout.item_image_details,list) {
    override fun convert(holder: BaseViewHolder?, item: ImageToPdfBean?) {
        ImageLoader2.load(item?.url,
            holder?.getView<ImageView>(R.id.item_image_details_image),
            com.example.yinleme.ysds.R.drawable.image_default
        )
    }
}
