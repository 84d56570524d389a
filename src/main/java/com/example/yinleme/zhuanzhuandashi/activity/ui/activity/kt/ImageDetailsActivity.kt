/*
 * Shows a list of images, passed in as JSON, as a horizontal pager with a page counter. onCreate
 * parses the "data" extra into images and hands that same list to ImageDetailsAdapter.
 * PagerSnapHelper makes the RecyclerView settle on one item at a time. A scroll listener then
 * rewrites the counter from the first visible position. The counter's total and the adapter both
 * read images, so the two stay in step only while that list is left unchanged.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import unnamed.ActivityPresenter
import unnamed.CommonUtils

class ImageDetailsActivity : BaseActivity<ActivityPresenter>() {
    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    var images = mutableListOf<ImageToPdfBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_details)
        findViewById<View>(id.layout_status_height).layoutParams.height =
            CommonUtils.getStatusBarHeightFrom(this)
        // The TypeToken keeps the generic element type, so Gson builds ImageToPdfBean objects
        // instead of untyped maps.
        val type: Type = object : TypeToken<List<ImageToPdfBean?>?>() {}.getType()
        images = Gson().fromJson<Any>(intent.getStringExtra("data"), type) as MutableList<ImageToPdfBean>
        // Before any scroll the counter starts at the first page; for example, 5 images show
        // "1/5".
        findViewById<TextView>(id.activity_image_details_page).text =
            "1/${images.size}"
        findViewById<ImageView>(id.activity_image_details_back).setOnClickListener {

            finish()

        }
        // The manager is kept in a local so the scroll listener below can query its visible
        // positions.
        val layoutManager: LinearLayoutManager? = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(id.activity_image_details_rv).layoutManager = layoutManager

        // Snapping stops every fling on a single item, so the first visible position matches the
        // page on screen once scrolling stops.
        PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(id.activity_image_details_rv))
        findViewById<RecyclerView>(id.activity_image_details_rv).adapter = ImageDetailsAdapter(images)
        findViewById<RecyclerView>(id.activity_image_details_rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This runs on every scroll state change, including when scrolling settles. The
                // position is zero-based, so position 2 of 5 images shows "3/5".
                val positon: Int? = layoutManager?.findFirstVisibleItemPosition()
                findViewById<TextView>(id.activity_image_details_page).text =
                    (positon!! + 1).toString()+"/"+images.size

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
