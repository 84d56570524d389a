/*
 * Runs a membership purchase screen. It loads either a list of packages or a single per-use
 * package from the API. It shows the packages in a horizontal list and a fixed set of reviews in a
 * vertical list, and lets the user pick WeChat or Alipay. The current choice is kept in packageId
 * and copied into App's static fields (payAmount, orderId, productId, payChannel, debugMode),
 * which the Alipay result handler reads later when it posts EventBus events. The purchase-type
 * radio group reloads through loadPackageList or loadSinglePackage; the confirm button or a
 * "login" ExitEvent checks the choice and calls submitOrder, which passes the server's order data
 * to the WeChat SDK or to startAlipay.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.bean.PingJiaBean
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CollectionUtils
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.ExitEvent
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.PayEvent
import unnamed.PayResult
import unnamed.PaymentEvent
import unnamed.TextHolder
import unnamed.ToastUtils

/**
 * Screen state lives in the fields below and in App's static payment fields. Both are rewritten
 * each time a package is selected, so the two must change together.
 */
class OpenVipActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Supplies the presenter instance that BaseActivity asks for through this override.
     */
    override fun createPresenter(): ActivityPresenter {
         return ActivityPresenter();
    }

    /**
     * Indicator drawables, null until onCreate loads them. The payment-type listener pairs each
     * brand icon with the checked or unchecked circle.
     */
    var checkedDrawable: Drawable? = null
    var uncheckedDrawable: Drawable? = null
    var wechatDrawable: Drawable? = null
    var alipayDrawable: Drawable? = null

    /**
     * Bound to activity_open_vip_rv. A new adapter is built on each successful loadPackageList,
     * and mainEvent notifies it after pruning packages.
     */
    var packageAdapter: BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>? = null
    var title = ""
    var subtitle = ""
    var vipLevel = "0"
    var memberStatus = "您尚不是会员"
    var remark = ""
    /**
     * Unit price of the per-use package as a decimal string. While it is empty, afterTextChanged
     * skips computing a total. loadSinglePackage fills it, and choosing package mode clears it.
     */
    var price = ""

    /**
     * Backing list of the package adapter. loadPackageList fills it or replaces it, and mainEvent
     * removes 天会员 entries from it in place.
     */
    var packageList = mutableListOf<PackageListBean.Data>()
    /**
     * Gets a copy of every entry iterated from packageList during loadPackageList.
     */
    var displayList = mutableListOf<PackageListBean.Data>()
    /**
     * Id sent as the first argument of submitOrder. An empty value means nothing is selected, and
     * the confirm button and mainEvent then show a toast instead of ordering.
     */
    var packageId = ""
    /**
     * Set to "wechat" or "alipay" by the payment radio group. submitOrder takes the WeChat route
     * only for "wechat"; any other value goes to startAlipay.
     */
    var payType = "wechat"

    /**
     * These lists are read together by index in onCreate, and that loop runs over
     * reviewerNames.indices. So tags, contents and avatars need at least three entries each;
     * avatars has six, and only the first three are used.
     */
    val reviewerNames = CollectionUtils.toList(arrayOf("小雨", "晴天", "13*******00"))
    val reviewerTags = CollectionUtils.toList(arrayOf("在校学生", "白领", "设计工程师"))
    val reviewContents = CollectionUtils.toList(arrayOf("APP支持的都是常见的压缩功能、PDF压缩真的很赞，希望后面能出更多的功能",
            "一直都是在电脑端进行PDF压缩，有这款软件后，手机也能轻松进行文件压缩了。",
            "操作简单，压缩功能也很齐全。很喜欢这款简单好用的压缩APP"))
    val reviewAvatars = CollectionUtils.toList(arrayOf(R.drawable.head6, R.drawable.head1, R.drawable.head2,
            R.drawable.head3, R.drawable.head4, R.drawable.head5))
    /**
     * Filled once in onCreate from the lists above, then handed to the review adapter.
     */
    val reviews: MutableList<PingJiaBean> = ArrayList()

    /**
     * Requests packages on the IO scheduler and handles the reply on the main thread.
     * onErrorReturn turns a failed request into an empty PackageListBean, which then goes through
     * the same code and data checks below. On success, the recommended package becomes the first
     * selection, and a new adapter over packageList is attached to activity_open_vip_rv.
     */
    @SuppressLint("CheckResult")
    fun loadPackageList() {
        ApiClient.getApi().getPackageList(app.getToken(), app.getUserIdOrDevice(), CommonUtils.getOwnPackageName())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { PackageListBean() }
                .doOnNext { data ->
                    dismissLoadingDialog()
                    // Every branch of this check first dismisses the loading dialog (above) that
                    // the caller opened.
                    if (data != null) {
                        // Only code 1 counts as success. Any other code shows the server's msg.
                        if (data.code == 1) {
                            if (data.data != null && data.data.size > 0) {
                                // For a logged-in user, where DeviceFlags.isDayVipRestricted holds
                                // and App.balance is not "0", packages whose name contains 天会员 are
                                // skipped. In every other case the server list is used unchanged.
                                if (DeviceFlags.isDayVipRestricted(this@OpenVipActivity) && app.getToken().isNotEmpty() && App.balance != "0") {
                                    for (datal in data.data) {
                                        if (!datal.name.contains("天会员")) {
                                            packageList.add(datal)
                                        }
                                    }
                                } else {
                                    // Replaces the list object with the response list itself.
                                    // Later in-place edits, such as the iterator removal in
                                    // mainEvent, then act on that response list.
                                    packageList = data.data
                                }
                                // Each package is copied to displayList. Any package with
                                // recommend "1" is marked checked and fills packageId, the total,
                                // the expiry label and the App fields. If several are recommended,
                                // all are marked checked, but the last one sets packageId and the
                                // App fields.
                                for (datal in packageList) {
                                    displayList.add(datal)
                                    if (datal.recommend == "1") {
                                        datal.isIscheck = true
                                        packageId = datal.id
                                        (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = datal.money
                                        // money must be a plain decimal string, or the BigDecimal
                                        // constructor throws NumberFormatException.
                                        App.payAmount = BigDecimal(datal.money)
                                        // Id "13" turns App.debugMode on. onCreate and both
                                        // purchase-type radios set it back to false.
                                        if (datal.id == "13") {
                                            App.debugMode = true
                                        }
                                        App.orderId = datal.id
                                        App.productId = datal.name
                                        // For per-use purchases, payChannel carries the quantity
                                        // (see afterTextChanged). Package selections always set 1,
                                        // matching the "1" that package orders submit.
                                        App.payChannel = 1
                                        (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("购买至<font color=\"#FA991B\">" + datal.expdate + "</font>")
                                    }
                                }
                                // convert binds one card and also writes the comparison table
                                // outside the list. Position 0 fills the super column, position 1
                                // the year column, and every other position the week column. With
                                // four packages, positions 2 and 3 both write the week column, and
                                // whichever binds last is what stays.
                                packageAdapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_buy_pack_list, packageList) {
                                    override fun convert(helper: BaseViewHolder?, item: PackageListBean.Data?) {
                                        val title = helper?.getView<TextView>(R.id.item_buy_pack_list_title)
                                        val youhui = helper?.getView<TextView>(R.id.item_buy_pack_list_youhui)
                                        helper?.setText(R.id.item_buy_pack_list_title, item?.name)
                                        val yuanjia = helper?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)
                                        // layoutPosition, not the item, picks the column, so the
                                        // column layout depends on the server's order.
                                        if (helper?.layoutPosition == 0) {
                                            App.superMemberName = item?.name
                                            // A file_limit_num of "0" shows 无限制; any other value
                                            // gets a suffix, for example "5" becomes "5份/日".
                                            App.threeYearDailyQuota = if ("0" == item?.file_limit_num) "无限制" else item?.file_limit_num + "份/日"
                                            App.threeYearDuration = item?.exptime_text
                                            App.threeYearLimit = item?.file_maxsize
                                            // A batch_process of "0" shows the cross drawable; any
                                            // other value shows the tick.
                                            if ("0" == item?.batch_process) {
                                                (findViewById<View>(R.id.activity_open_vip_super_piliang1) as ImageView).setImageDrawable(ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.week_vip_new_x))
                                            } else {
                                                (findViewById<View>(R.id.activity_open_vip_super_piliang1) as ImageView).setImageDrawable(ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.year_vip_new_gou))
                                            }
                                            (findViewById<View>(R.id.activity_open_vip_cjtitle1) as TextView).setText(App.superMemberName)
                                            (findViewById<View>(R.id.activity_open_vip_sup_size1) as TextView).setText("≤" + App.threeYearLimit + "M")
                                            (findViewById<View>(R.id.activity_open_vip_sup_time1) as TextView).setText(App.threeYearDuration)
                                            (findViewById<View>(R.id.activity_open_vip_cj_number1) as TextView).setText(App.threeYearDailyQuota)
                                        } else if (helper?.layoutPosition == 1) {
                                            App.yearMemberLabel = item?.name
                                            App.oneYearDailyQuota = if ("0" == item?.file_limit_num) "无限制" else item?.file_limit_num + "份/日"
                                            App.oneYearDuration = item?.exptime_text
                                            App.oneYearLimit = item?.file_maxsize
                                            // Integer.valueOf needs an integer string here.
                                            // quotaLimit also feeds the year and super size labels
                                            // the next time onCreate runs.
                                            App.quotaLimit = Integer.valueOf(item?.file_maxsize)
                                            if ("0" == item?.batch_process) {
                                                (findViewById<View>(R.id.activity_open_vip_year_piliang1) as ImageView).setImageDrawable(ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.week_vip_new_x))
                                            } else {
                                                (findViewById<View>(R.id.activity_open_vip_year_piliang1) as ImageView).setImageDrawable(ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.year_vip_new_gou))
                                            }
                                            (findViewById<View>(R.id.activity_open_vip_yeartitle1) as TextView).setText(App.yearMemberLabel)
                                            (findViewById<View>(R.id.activity_open_vip_year_time1) as TextView).setText(App.oneYearDuration)
                                            (findViewById<View>(R.id.activity_open_vip_year_number1) as TextView).setText(App.oneYearDailyQuota)
                                            (findViewById<View>(R.id.activity_open_vip_year_size1) as TextView).setText("≤" + App.oneYearLimit + "M")
                                        } else {
                                            App.monthDailyQuota = item?.money
                                            App.weekDailyQuota = if ("0" == item?.file_limit_num) "无限制" else item?.file_limit_num + "份/日"
                                            App.weekLimit = item?.file_maxsize
                                            App.weekDuration = item?.exptime_text
                                            App.weekMemberLabel = item?.name
                                            if ("0" == item?.batch_process) {
                                                (findViewById<View>(R.id.activity_open_vip_week_piliang1) as ImageView).setImageDrawable(ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.week_vip_new_x))
                                            } else {
                                                (findViewById<View>(R.id.activity_open_vip_week_piliang1) as ImageView).setImageDrawable(ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.year_vip_new_gou))
                                            }
                                            (findViewById<View>(R.id.activity_open_vip_week_size1) as TextView).setText("≤" + App.weekLimit + "M")
                                            (findViewById<View>(R.id.activity_open_vip_week_day1) as TextView).setText(App.weekDuration)
                                            (findViewById<View>(R.id.activity_open_vip_week_number1) as TextView).setText(App.weekDailyQuota)
                                            (findViewById<View>(R.id.activity_open_vip_weektitle1) as TextView).setText(App.weekMemberLabel)
                                        }
                                        // The price goes in the youhui view and the unit in the
                                        // time view. For example, money "98" with exptime_text "年"
                                        // gives "98" and "元/年".
                                        youhui?.text = item?.money
                                        helper?.setText(R.id.item_buy_pack_list_time, "元/" + item?.exptime_text)
                                        val jiaotu = helper?.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)
                                        val layout = helper?.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)
                                        // The corner badge appears only for recommended packages.
                                        if (item?.recommend == "1") {
                                            jiaotu?.visibility = View.VISIBLE
                                        } else {
                                            jiaotu?.visibility = View.GONE
                                        }
                                        // The checked card gets the highlighted background and
                                        // decides the note under the list. A package with a
                                        // non-empty include list, for a user whose id lacks
                                        // "other", gets the cross-platform message. Otherwise
                                        // zengsong2 is hidden, and the note shows the five-file
                                        // rule for 天会员 packages or 无 for the rest.
                                        if (item?.isIscheck!!) {
                                            layout?.background = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.btn_3c76f8_bk2_5)
                                            // Uses the same "other" test as onCreate's hutong
                                            // layout check.
                                            if (item?.include != null && item?.include!!.size > 0 && !app.getUserIdOrDevice().contains("other")) {
                                                (findViewById<View>(R.id.activity_open_vip_rv_zengsong) as TextView).text = "购买后，会员在小程序、电脑网页端、电脑客户端同时生效~"
                                            } else {
                                                (findViewById<View>(R.id.activity_open_vip_rv_zengsong2) as TextView).visibility = View.GONE
                                                if (item?.name!!.contains("天会员")) {
                                                    (findViewById<View>(R.id.activity_open_vip_rv_zengsong) as TextView).text = "每日仅可转换5份文件，文件大小≤15M。"
                                                } else {
                                                    (findViewById<View>(R.id.activity_open_vip_rv_zengsong) as TextView).text = "无"
                                                }
                                            }
                                        } else {
                                            // Unchecked cards fall back to the grey background, so
                                            // each rebind redraws the whole selection from
                                            // isIscheck.
                                            layout?.background = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.btn_eee_f4f4f4_bk_5)
                                        }
                                        // A tap makes this package the selection. packageId, the
                                        // total, the masks, the expiry label and the App payment
                                        // fields all follow it. Then isIscheck is rewritten for
                                        // every package so that only the tapped position stays
                                        // checked.
                                        helper?.itemView?.setOnClickListener {
                                            packageId = item?.id!!
                                            (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = item?.money
                                            // Switches the comparison masks to match the tapped
                                            // package's name.
                                            updateMaskViews(item?.name!!)
                                            App.payAmount = BigDecimal(item?.money)
                                            // Assigns rather than only setting true, so tapping
                                            // any other package clears a debugMode left by id
                                            // "13".
                                            App.debugMode = item?.id == "13"
                                            App.orderId = item?.id
                                            App.productId = item?.name
                                            App.payChannel = 1
                                            (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("购买至<font color=\"#FA991B\">" + item?.expdate + "</font>")
                                            // helper.layoutPosition indexes packageList because
                                            // the adapter was built on that list.
                                            for ((index, packageData) in packageList.withIndex()) {
                                                packageData.isIscheck = helper != null && index == helper.layoutPosition
                                            }
                                            val rv: RecyclerView? = findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView?
                                            // notifying while the list is being laid out would throw, so defer it
                                            if (rv?.isComputingLayout!!) {
                                                rv?.post {
                                                    notifyDataSetChanged()
                                                }
                                            } else {
                                                notifyDataSetChanged()
                                            }
                                        }
                                    }
                                }
                                (findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView).adapter = packageAdapter
                            } else {
                                // With an empty list, no adapter is created, and whatever adapter
                                // was already bound stays in place.
                                ToastUtils.showLong("没有获取到套餐信息!")
                            }
                        } else {
                            // A non-success code shows the server's message, and the list is left
                            // untouched.
                            ToastUtils.showLong(data.msg)
                        }
                    } else {
                        ToastUtils.showLong("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.showLong("服务异常!")
                }
                .subscribe()
    }

    /**
     * Loads the per-use package for the current token. Its price becomes the unit price for the
     * quantity field, and its id becomes packageId. The total label is set to the bare price,
     * matching the quantity "1" that the purchase-type listener wrote before this call. As in
     * loadPackageList, a failed request is replaced by an empty bean.
     */
    fun loadSinglePackage() {
        ApiClient.getApi().getSinglePackage(app.getToken())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { SinglePackageBean() }
                .doOnNext { data ->
                    dismissLoadingDialog()
                    if (data != null) {
                        if (data.code == 1) {
                            if (data.data != null) {
                                // price is later parsed by BigDecimal here and in
                                // afterTextChanged, so it must be numeric.
                                price = data.data.price
                                (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = price
                                App.payAmount = BigDecimal(price)
                                App.orderId = data.data.id
                                App.productId = data.data.name
                                // payChannel 1 matches the starting quantity. afterTextChanged
                                // overwrites it when the user changes the count.
                                App.payChannel = 1
                                packageId = data.data.id
                            } else {
                                ToastUtils.showLong("没有获取到套餐信息!")
                            }
                        } else {
                            ToastUtils.showLong(data.msg)
                        }
                    } else {
                        ToastUtils.showLong("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.showLong("服务异常!")
                }
                .subscribe()
    }

    /**
     * Shows one of three masks by testing the name in this order: 周, 月 or 季 shows mask 2, then 年
     * shows mask 3, then 超级 shows mask 4. For example, "年度会员" shows mask 3, and a name containing
     * both 月 and 年 shows mask 2 because that test runs first. A name matching none leaves the
     * masks as they were.
     */
    fun updateMaskViews(name: String) {
        if (name.contains("周") || name.contains("月") || name.contains("季")) {
            findViewById<View>(R.id.activity_open_vip_zhezhao2).visibility = View.VISIBLE
            findViewById<View>(R.id.activity_open_vip_zhezhao3).visibility = View.INVISIBLE
            findViewById<View>(R.id.activity_open_vip_zhezhao4).visibility = View.INVISIBLE
        } else if (name.contains("年")) {
            findViewById<View>(R.id.activity_open_vip_zhezhao2).visibility = View.INVISIBLE
            findViewById<View>(R.id.activity_open_vip_zhezhao3).visibility = View.VISIBLE
            findViewById<View>(R.id.activity_open_vip_zhezhao4).visibility = View.INVISIBLE
        } else if (name.contains("超级")) {
            findViewById<View>(R.id.activity_open_vip_zhezhao2).visibility = View.INVISIBLE
            findViewById<View>(R.id.activity_open_vip_zhezhao3).visibility = View.INVISIBLE
            findViewById<View>(R.id.activity_open_vip_zhezhao4).visibility = View.VISIBLE
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread. The result
     * map comes back to the UI through payHandler.
     */
    fun startAlipay(orderInfo: String) {
        val alipayRunnable = Runnable {
            val alipay = PayTask(this@OpenVipActivity)
            val result = alipay.payV2(orderInfo, true)
            // what is set to 1, but payHandler does not read it and treats every message as an
            // Alipay result.
            val msg = Message()
            msg.what = 1
            msg.obj = result
            payHandler.sendMessage(msg)
        }
        val alipayThread = Thread(alipayRunnable)
        alipayThread.start()
    }

    @SuppressLint("HandlerLeak")
    private val payHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // obj is cast unchecked to the map that payV2 returned in startAlipay.
            val result = msg.obj as Map<String, String>
            val payResult = PayResult(result)
            // Status "9000" is the only branch that shows 支付成功, sets App.payStatus to "1", posts
            // events and closes the screen. Any other status shows the SDK memo, and the screen
            // stays open.
            if (TextUtils.equals(payResult.resultStatus, "9000")) {
                ToastUtils.showLong("支付成功")
                App.payStatus = "1"
                // These events read App.payAmount, orderId, productId and payChannel at result
                // time, so those fields must still describe the order that was submitted. Changing
                // the selection while Alipay is open would change what gets posted.
                EventBus.getDefault().post(PaymentEvent("updata", App.payAmount.toString(), "alibaba", App.orderId, App.productId, App.payChannel))
                EventBus.getDefault().post(TextHolder("pay"))
                EventBus.getDefault().post(PayEvent("pay", App.productId))
                finish()
            } else {
                ToastUtils.showLong(payResult.getMemo())
            }
        }
    }

    /**
     * Binds the layout and fills the comparison table from whatever App currently holds;
     * loadPackageList's convert refreshes those labels later. It then sets up the review list,
     * quantity controls, radio groups and buttons, and finally starts the first package load.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        // Clears any debugMode left over from an earlier visit, before a package is selected.
        App.debugMode = false
        // Sizes the spacer view to the status bar height.
        findViewById<View>(R.id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this)
        checkedDrawable = ContextCompat.getDrawable(this, R.drawable.yuan_select_12)
        uncheckedDrawable = ContextCompat.getDrawable(this, R.drawable.yuan_noselect_12)
        wechatDrawable = ContextCompat.getDrawable(this, R.drawable.wechat2)
        alipayDrawable = ContextCompat.getDrawable(this, R.drawable.alipay2)
        (findViewById<View>(R.id.activity_open_vip_week_size) as TextView).text = "≤" + App.weekLimit + "M"
        (findViewById<View>(R.id.activity_open_vip_year_size) as TextView).text = "≤" + App.quotaLimit + "M"
        (findViewById<View>(R.id.activity_open_vip_sup_size) as TextView).text = "≤" + App.quotaLimit + "M"
        (findViewById<View>(R.id.activity_open_vip_week_number) as TextView).text = App.weekDailyQuota
        (findViewById<View>(R.id.activity_open_vip_week_size1) as TextView).text = "≤" + App.weekLimit + "M"
        (findViewById<View>(R.id.activity_open_vip_week_day1) as TextView).text = App.weekDuration
        (findViewById<View>(R.id.activity_open_vip_week_number1) as TextView).text = App.weekDailyQuota
        (findViewById<View>(R.id.activity_open_vip_weektitle1) as TextView).setText(App.weekMemberLabel)
        (findViewById<View>(R.id.activity_open_vip_cjtitle1) as TextView).setText(App.superMemberName)
        (findViewById<View>(R.id.activity_open_vip_sup_size1) as TextView).setText("≤" + App.threeYearLimit + "M")
        (findViewById<View>(R.id.activity_open_vip_sup_time1) as TextView).setText(App.threeYearDuration)
        (findViewById<View>(R.id.activity_open_vip_cj_number1) as TextView).setText(App.threeYearDailyQuota)
        (findViewById<View>(R.id.activity_open_vip_yeartitle1) as TextView).setText(App.yearMemberLabel)
        (findViewById<View>(R.id.activity_open_vip_year_time1) as TextView).setText(App.oneYearDuration)
        (findViewById<View>(R.id.activity_open_vip_year_number1) as TextView).setText(App.oneYearDailyQuota)
        (findViewById<View>(R.id.activity_open_vip_year_size1) as TextView).setText("≤" + App.oneYearLimit + "M")
        // Relabels the week column as 月度会员 when DeviceFlags.isMonthlyVip holds.
        if (DeviceFlags.isMonthlyVip(this)) {
            (findViewById<View>(R.id.activity_open_vip_weektitle) as TextView).text = "月度会员"
        }

        findViewById<ImageView>(R.id.activity_open_vip_back).setOnClickListener { finish() }
        // Users whose id contains "other" get the hutong layout hidden but still taking up its
        // space.
        if (app.getUserIdOrDevice().contains("other")) {
            (findViewById<View>(R.id.activity_open_vip_hutong_layout) as LinearLayout).visibility = View.INVISIBLE
        }
        // The review list never scrolls on its own, so it shows all its items at full length.
        val manager1: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        (findViewById<View>(R.id.activity_open_vip_pingjia_rv) as RecyclerView).setLayoutManager(manager1)
        (findViewById<View>(R.id.activity_open_vip_pingjia_rv) as RecyclerView).addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, DensityUtils.dp2px(1f), ContextCompat.getColor(this, R.color.theme_bg)))

        // The package cards scroll horizontally, with an 8dp white divider.
        val manager: LinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView).setLayoutManager(manager)
        (findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView).addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(8f), ContextCompat.getColor(this, R.color.white)))

        // Builds one PingJiaBean per reviewer name, pairing it with the tag, text and avatar at
        // the same index.
        for (i in reviewerNames.indices) {
            val bean = PingJiaBean()
            bean.setName(reviewerNames[i])
            bean.setTag(reviewerTags[i])
            bean.setContent(reviewContents[i])
            bean.setUrl(reviewAvatars[i])
            reviews.add(bean)
        }
        (findViewById<View>(R.id.activity_open_vip_pingjia_rv) as RecyclerView).setAdapter(object : BaseQuickAdapter<PingJiaBean?, BaseViewHolder?>(R.layout.item_open_vip_pingjia, reviews) {
            override fun convert(helper: BaseViewHolder?, item: PingJiaBean?) {
                helper?.setText(R.id.item_open_vip_pingjia_name, item?.name)
                helper?.setText(R.id.item_open_vip_pingjia_tag, item?.tag)
                helper?.setText(R.id.item_open_vip_pingjia_content, item?.content)
                val image = helper?.getView<ImageView>(R.id.item_open_vip_pingjia_image)
                ImageLoader2.load(item?.url, image, R.drawable.head_icon)
            }
        })

        (findViewById<View>(R.id.activity_open_vip_cishu_minus) as TextView).setOnClickListener {
            // Lowers the quantity by one, down to 1. Empty text is reset to 1. toInt needs digits
            // in the field. Each setText fires afterTextChanged, which recomputes the total.
            val editText = findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText
            if (!TextUtils.isEmpty(editText.text.toString())) {
                if (editText.text.toString().toInt() > 1) {
                    val number = (editText.text.toString().toInt() - 1).toString()
                    editText.setText(number)
                    // Puts the cursor back at the end after the text is replaced.
                    editText.setSelection(editText.text.toString().length)
                } else {
                    ToastUtils.show("最少购买一次!")
                }
            } else {
                editText.setText("1")
                editText.setSelection(editText.text.toString().length)
            }
        }

        (findViewById<View>(R.id.activity_open_vip_cishu_add) as TextView).setOnClickListener {
            // Raises the quantity by one, up to 999. Empty text is reset to 1, as with the minus
            // button.
            val editText = findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText
            if (!TextUtils.isEmpty(editText.text.toString())) {
                if (editText.text.toString().toInt() < 999) {
                    val number = (editText.text.toString().toInt() + 1).toString()
                    editText.setText(number)
                    editText.setSelection(editText.text.toString().length)
                } else {
                    ToastUtils.show("一次最多购买999份!")
                }
            } else {
                editText.setText("1")
                editText.setSelection(editText.text.toString().length)
            }
        }

        (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Recomputes the per-use total as quantity times unit price, rounded half-up to one
            // decimal. For example, 3 × "2.99" = 8.97, which becomes 9.0. The quantity also goes
            // to App.payChannel. When price is empty, only the 份 label changes. Clearing the field
            // blanks both labels.
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()?.isNotEmpty()!!) {
                    (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("可使用共<font color=\"#FA991B\">" + s + "份</font>")
                    if (price.isNotEmpty()) {
                        val bigDecimal1 = BigDecimal(price)
                        val bigDecimal2 = BigDecimal(s.toString())
                        App.payChannel = s.toString().toInt()
                        // This rounded product is the amount that payHandler later reports.
                        App.payAmount = bigDecimal2.multiply(bigDecimal1).setScale(1, BigDecimal.ROUND_HALF_UP)
                        (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = App.payAmount.toString()
                    }
                } else {
                    (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = ""
                    (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = ""
                }
            }
        })

        (findViewById<View>(R.id.activity_open_vip_radiogroup) as RadioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Per-use mode clears the selection, resets the quantity to 1, swaps the visible
            // layout, loads the single package and logs an analytics event. Package mode clears
            // price and the selection, hides the keyboard and reloads the package list.
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                if (checkedId == R.id.activity_open_vip_radiocishu) {
                    // packageId stays empty until loadSinglePackage succeeds, so the confirm
                    // button shows a toast before then.
                    packageId = ""
                    App.debugMode = false
                    (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = ""
                    (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = ""
                    (findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).setText("1")
                    (findViewById<View>(R.id.activity_open_vip_rv_layout) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).visibility = View.VISIBLE
                    showLoadingDialog()
                    loadSinglePackage()
                    val properties6 = HashMap<String, String>()
                    properties6["page"] = "按次数购买"
                    MobclickAgent.onEvent(this@OpenVipActivity, "page_vip_number", properties6)
                } else if (checkedId == R.id.activity_open_vip_radiotc) {
                    App.debugMode = false
                    (findViewById<View>(R.id.activity_open_vip_rv_layout) as LinearLayout).visibility = View.VISIBLE
                    (findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = ""
                    (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = ""
                    // An empty price stops the quantity watcher from writing per-use totals while
                    // package mode is shown.
                    price = ""
                    packageId = ""
                    hideKeyboard()
                    showLoadingDialog()
                    loadPackageList()
                }
            }
        })

        (findViewById<View>(R.id.activity_open_vip_typegroup) as RadioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Maps the checked radio to payType and moves the checked circle to that option,
            // keeping each brand icon in place.
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                if (checkedId == R.id.activity_open_vip_weixin) {
                    payType = "wechat"
                    CommonUtils.setTextViewDrawables(findViewById<View>(R.id.activity_open_vip_weixin) as RadioButton?, wechatDrawable, checkedDrawable)
                    CommonUtils.setTextViewDrawables(findViewById<View>(R.id.activity_open_vip_alipay) as RadioButton?, alipayDrawable, uncheckedDrawable)
                } else if (checkedId == R.id.activity_open_vip_alipay) {
                    payType = "alipay"
                    CommonUtils.setTextViewDrawables(findViewById<View>(R.id.activity_open_vip_weixin) as RadioButton?, wechatDrawable, uncheckedDrawable)
                    CommonUtils.setTextViewDrawables(findViewById<View>(R.id.activity_open_vip_alipay) as RadioButton?, alipayDrawable, checkedDrawable)
                }
            }
        })

        (findViewById<View>(R.id.activity_open_vip_ok) as TextView).setOnClickListener {
            // A user with a token is checked for a selection. Package mode, where the cishu layout
            // is GONE, submits quantity "1"; per-use mode submits the typed quantity, which must
            // not be empty. Without a token, the login dialog opens instead. mainEvent repeats
            // these checks when a "login" ExitEvent arrives.
            if (app.getToken().isNotEmpty()) {
                if (packageId.isEmpty()) {
                    ToastUtils.showLong("请先选择购买的套餐!")
                } else if (payType.isEmpty()) {
                    ToastUtils.showLong("请选择支付方式!")
                } else {
                    // The cishu layout's visibility is the only marker this screen uses to tell
                    // which purchase mode is active.
                    if ((findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE) {
                        showLoadingDialog()
                        submitOrder("1")
                    } else {
                        if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty()) {
                            ToastUtils.showLong("请填写购买份数!")
                        } else {
                            showLoadingDialog()
                            submitOrder((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString())
                        }
                    }
                }
            } else {
                showLoginDialog()
            }
        }

        (findViewById<View>(R.id.activity_open_vip_tiaokuan) as TextView).setOnClickListener {
            // Opens LookTextActivity with the title 用户协议.
            val intent = Intent(this@OpenVipActivity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }

        // First load. The screen opens in package mode, and the dialog is dismissed in
        // loadPackageList's callbacks.
        showLoadingDialog()
        loadPackageList()
    }

    /**
     * Runs on the main thread. "exit" closes the screen. "login" repeats the confirm-button checks
     * and submits the order, with one exception: if DeviceFlags.isDayVipRestricted holds,
     * App.balance is not "0" and a 天会员 package is selected, the 天会员 packages are removed, the
     * recommended package is selected again and the list is refreshed, with no order placed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: ExitEvent) {
        if (mainEvent.key == "exit") {
            finish()
        } else if (mainEvent.key == "login") {
            if (DeviceFlags.isDayVipRestricted(this@OpenVipActivity)) {
                if (App.balance != "0") {
                    if (packageId.isEmpty()) {
                        ToastUtils.showLong("请先选择购买的套餐!")
                    } else if (payType.isEmpty()) {
                        ToastUtils.showLong("请选择支付方式!")
                    } else {
                        // App.productId holds the selected package's name from the last selection,
                        // so it shows whether a 天会员 package was chosen.
                        if (App.productId.contains("天会员")) {
                            ToastUtils.showLong("你已购买过天会员请选择其它套餐!")
                            // Removes through the iterator, because calling remove on packageList
                            // inside a for-each loop would throw ConcurrentModificationException.
                            val iterator: MutableIterator<PackageListBean.Data> = packageList.iterator()
                            while (iterator.hasNext()) {
                                val datal = iterator.next()
                                if (datal.name.contains("天会员")) {
                                    iterator.remove()
                                }
                            }
                            // Selects the recommended package again, the same way loadPackageList
                            // does, and also updates the masks.
                            for (datal in packageList) {
                                if (datal.recommend == "1") {
                                    datal.isIscheck = true
                                    packageId = datal.id
                                    (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text = datal.money
                                    App.payAmount = BigDecimal(datal.money)
                                    if (datal.id == "13") {
                                        App.debugMode = true
                                    }
                                    App.orderId = datal.id
                                    App.productId = datal.name
                                    App.payChannel = 1
                                    (findViewById<View>(R.id.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("购买至<font color=\"#FA991B\">" + datal.expdate + "</font>")
                                    updateMaskViews(datal.name)
                                }
                            }
                            // The adapter holds this same list object, so notifying it shows the
                            // removals.
                            packageAdapter?.notifyDataSetChanged()
                        } else {
                            if ((findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE) {
                                showLoadingDialog()
                                submitOrder("1")
                            } else {
                                if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty()) {
                                    ToastUtils.showLong("请填写购买份数!")
                                } else {
                                    showLoadingDialog()
                                    submitOrder((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString())
                                }
                            }
                        }
                    }
                } else {
                    // A balance of "0" lifts the 天会员 restriction, and the normal submit checks
                    // apply.
                    if (packageId.isEmpty()) {
                        ToastUtils.showLong("请先选择购买的套餐!")
                    } else if (payType.isEmpty()) {
                        ToastUtils.showLong("请选择支付方式!")
                    } else {
                        if ((findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE) {
                            showLoadingDialog()
                            submitOrder("1")
                        } else {
                            if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty()) {
                                ToastUtils.showLong("请填写购买份数!")
                            } else {
                                showLoadingDialog()
                                submitOrder((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString())
                            }
                        }
                    }
                }
            } else {
                // Not restricted: the same checks and submit paths as the confirm button.
                if (packageId.isEmpty()) {
                    ToastUtils.showLong("请先选择购买的套餐!")
                } else if (payType.isEmpty()) {
                    ToastUtils.showLong("请选择支付方式!")
                } else {
                    if ((findViewById<View>(R.id.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE) {
                        showLoadingDialog()
                        submitOrder("1")
                    } else {
                        if ((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty()) {
                            ToastUtils.showLong("请填写购买份数!")
                        } else {
                            showLoadingDialog()
                            submitOrder((findViewById<View>(R.id.activity_open_vip_cishu_number) as EditText).text.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets App.payAmount to 0 when the screen is destroyed; the other App payment fields keep
     * their last values.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.payAmount = BigDecimal(0)
    }

    /**
     * Creates a server order for packageId with num copies and payType. device is empty when the
     * title_name resource equals one fixed app title; otherwise it is the app's package name. On
     * code 1 with data, WeChat orders become a PayReq, sent only after the install and API-support
     * checks. Any other payType passes the data's string form to startAlipay.
     */
    fun submitOrder(num: String) {
        val device = if ("转转大师PDF转换器" == resources.getString(R.string.title_name)) {
            ""
        } else {
            AppUtils.getAppPackageName()
        }
        ApiClient.getApi().submitOrder(packageId, num, payType, app.getUserIdOrDevice(), device, CommonUtils.getDeviceModel(), app.getToken())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { BuyPackBean() }
                .doOnNext { data ->
                    dismissLoadingDialog()
                    if (data != null) {
                        if (data.code == 1) {
                            if (data.data != null) {
                                if (payType == "wechat") {
                                    if (CommonUtils.isWeChatInstalled()) {
                                        if (CommonUtils.isWeChatApiSupported()) {
                                            // data.data is turned into a string and parsed again
                                            // by Gson, so its toString must give the JSON of the
                                            // WeChat payment fields.
                                            val bean = Gson().fromJson(data.data.toString(), WechatBackInForBean::class.java)
                                            val wxApi = app.getWxApiAlt()
                                            val request = PayReq()
                                            request.appId = bean.getAppid()
                                            request.partnerId = bean.getPartnerid()
                                            request.prepayId = bean.getPrepayid()
                                            request.packageValue = bean.getmPackage()
                                            request.nonceStr = bean.getNoncestr()
                                            request.timeStamp = bean.getTimestamp()
                                            request.sign = bean.getSign()
                                            // Passes the request to WeChat. This activity stays
                                            // open, and nothing in this class posts the payment
                                            // events for this route.
                                            wxApi.sendReq(request)
                                        } else {
                                            ToastUtils.showLong("当前微信版本不支持支付功能,请升级!")
                                        }
                                    } else {
                                        ToastUtils.showLong("该设备没有安装微信!")
                                    }
                                } else {
                                    // The data's string form is used directly as the order info
                                    // for payV2.
                                    startAlipay(data.data.toString())
                                }
                            } else {
                                ToastUtils.showLong("获取支付信息失败!")
                            }
                        } else {
                            ToastUtils.showLong(data.msg)
                        }
                    } else {
                        ToastUtils.showLong("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.showLong("服务异常!")
                }
                .subscribe()
    }
}
