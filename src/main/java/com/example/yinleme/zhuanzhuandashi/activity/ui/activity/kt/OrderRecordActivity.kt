/*
 * Shows the order history screen: a header with the user's name, avatar and membership text, two
 * buttons that open OpenVipActivity, and a list of orders. onCreate fills the header from Intent
 * extras and prepares the RecyclerView. It then shows the loading dialog and calls loadOrderList.
 * Orders arrive asynchronously, and only then is an OrderRecordAdapter attached. A TextHolder
 * event with text "pay" closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import kotlinx.android.synthetic.main.activity_order_record.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.IoScheduler
import unnamed.ImageLoader2
import unnamed.MainScheduler
import unnamed.TextHolder
import unnamed.ToastUtils

class OrderRecordActivity : BaseActivity<ActivityPresenter>() {

    /**
     * onCreate overwrites these defaults. When an extra is missing, toString() on the null result
     * yields the text "null", not the default.
     */
    private var vipTime = ""
    private var userName = ""
    private var vipFlag = "0"
    private var vipTimeText = "您尚不是会员"
    private var headUrl = ""

    /**
     * Replaced by the server list only when that list is non-empty; the adapter is built over this
     * reference.
     */
    var orderList: List<OrderListBean.Data.mData> = ArrayList()

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    /**
     * The request runs on the IO scheduler and the response is handled on the main thread, where
     * views can be touched.
     */
    private fun loadOrderList() {
        ApiClient.getApi().requestOrderList("1", "50")
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .doOnNext {
                    // Dismissed before any branch, so every response, including failures, ends the
                    // loading dialog.
                    dismissLoadingDialog()
                    if (it == null) {
                        ToastUtils.show("服务异常!")
                    } else {
                        // Only code 1 counts as success. A null or empty list leaves the list and
                        // empty views as the layout set them.
                        if (it.code == 1) {
                            if (it.data != null) {
                                if (it.data.data != null && it.data.data.size > 0) {
                                    // The count comes from total, not from the size of the
                                    // received list, so it can exceed the rows displayed.
                                    activity_order_record_number.text = "（共${it.data.total}条记录）"
                                    orderList = it.data.data
                                    activity_order_record_list.visibility = View.VISIBLE
                                    activity_order_record_null.visibility = View.GONE
                                    val csa = OrderRecordAdapter(this, orderList)
                                    activity_order_record_rv.adapter = csa
                                } else {
                                    ToastUtils.show("没有数据!")
                                }
                            } else {
                                ToastUtils.show(it.msg)
                            }
                        } else {
                            ToastUtils.show(it.msg)
                        }
                    }
                }.doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }.onErrorReturn { OrderListBean() }.subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: TextHolder) {
        // Only the exact text "pay" finishes the activity; other events are ignored.
        if (mainEvent.text == "pay") {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record)
        layout_status_height.layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)

        userName = intent.getStringExtra("name").toString()
        vipFlag = intent.getStringExtra("isVip").toString()
        vipTimeText = intent.getStringExtra("vipTimeText").toString()
        vipTime = intent.getStringExtra("vipTime").toString()
        headUrl = intent.getStringExtra("head").toString()

        activity_order_record_id.text = userName
        // vipTimeText is rendered as HTML, so tags in the extra take effect.
        activity_order_record_vip.text = Html.fromHtml(vipTimeText)

        // Only "1" counts as a member; anything else, including "null" from a missing extra, shows
        // the open-membership labels.
        if (vipFlag == "1") {
            activity_order_record_openvip.text = "续费会员"
            activity_order_record_open_txt.text = "立即续费"
        } else {
            activity_order_record_openvip.text = "开通会员"
            activity_order_record_open_txt.text = "立即开通"
        }

        ImageLoader2.load(headUrl, activity_order_record_head, R.drawable.head_icon)

        activity_order_record_back.setOnClickListener {
            finish()
        }

        // The list itself does not scroll vertically
        activity_order_record_rv.layoutManager = object : LinearLayoutManager(this@OrderRecordActivity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        activity_order_record_rv?.addItemDecoration(MyRecyclerViewDivider(this, 0, DensityUtils.dp2px(1.0f), ContextCompat.getColor(
                applicationContext!!, R.color.theme_bg)))

        // This button and activity_order_record_open launch the same OpenVipActivity.
        activity_order_record_openvip.setOnClickListener {
            val mIntentResult = Intent(this@OrderRecordActivity, OpenVipActivity::class.java)
            startActivity(mIntentResult)
        }

        activity_order_record_open.setOnClickListener {
            val mIntentResult = Intent(this@OrderRecordActivity, OpenVipActivity::class.java)
            startActivity(mIntentResult)
        }
        // The dialog is shown before the request starts so that loadOrderList can dismiss it from
        // either callback.
        showLoadingDialog()
        loadOrderList()
    }

}
