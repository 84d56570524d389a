/*
 * Renders the signed-in user's profile page: the header, a membership badge, a renew or upgrade
 * button and the menu entries, in one of two alternative layouts. loadUserInfo fetches the profile
 * with the token, writes it both into this fragment's fields and into App's static fields, and
 * then calls updateVipState to pick the badge. restoreUserState redraws the same views from those
 * App fields without a network call, so it only shows what an earlier loadUserInfo stored.
 * EventBus delivers login, pay and logout events, which pick between restoring, an optimistic VIP
 * update with a delayed refetch, and a reset. Registration with EventBus happens in onViewCreated
 * and is undone in onDestroyView, together with any pending delayed reload.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.fragment_my.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DeviceFlags
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.LogUtil
import unnamed.MainScheduler
import unnamed.PayEvent
import unnamed.ToastUtils

/**
 * Can only be hosted by MainActivity, because onViewCreated casts its activity to that type and
 * the click handlers use it to open the login dialog.
 */
class MyFragment : BaseFragment() {
    /**
     * Assigned once in onViewCreated by an unchecked cast. Read through safe calls in the click
     * handlers and with !! in the layout setup.
     */
    private var mainActivity: MainActivity? = null

    /**
     * The last profile values shown, cached so the click handlers can pass them as extras without
     * another request. Both onHiddenChanged and the fallback branch of mainEvent reset them to the
     * logged-out defaults.
     */
    var name: String = ""
    /**
     * "1" marks a member, which is the value the server's isvip field and App.payStatus are
     * compared against elsewhere; "0" is the logged-out default.
     */
    var isVip: String = "0"
    var vipTime: String = ""
    /**
     * May hold HTML markup, such as the red font tag built in loadUserInfo, so it is always
     * rendered through Html.fromHtml.
     */
    var vipTimeText: String = "您尚不是会员"
    var head: String = ""
    var phone: String = ""
    /**
     * Holds the last argument given to updateVipState and is forwarded as the packName extra to
     * the profile and order screens.
     */
    private var packName: String = ""
    /**
     * Used only for the delayed reload after a payment. onDestroyView clears it so the pending
     * reload is dropped with the view.
     */
    private val handler = Handler()

    /**
     * The synthetic view properties used throughout resolve against the view inflated here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated. Without it the bus would keep delivering
        // events to a fragment whose views are gone.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs when the host shows or hides this fragment. Each time it becomes visible it either
     * refetches the profile or, when there is no token, resets the header to the logged-out state.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // An empty token is treated as logged out everywhere in this class.
            if (mApp.token.isNotEmpty()) {
                showLoadingDialog()
                loadUserInfo()
            } else {
                fragment_my_name1.text = "立即登录"
                fragment_my_name.text = "立即登录"
                ImageLoader2.load(R.drawable.icon_ln_healt_me, fragment_my_head1, R.drawable.icon_ln_healt_me)
                ImageLoader2.load(R.drawable.icon_ln_healt_me, fragment_my_head, R.drawable.icon_ln_healt_me)

                // The argument contains 登录, so updateVipState takes its login branch: it hides
                // both badges and shows the open-VIP button.
                updateVipState("立即登录")
                name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = "您尚不是会员"
                head = ""
            }

            // The same page analytics event as in onViewCreated, so each time the page is shown
            // again it is counted.
            val value = HashMap<String, String>()
            value["page"] = "我的"
            MobclickAgent.onEvent(activity, "page_my", value)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
        // Sizes the spacer view to the status bar so the header content starts below it.
        layout_status_height.layoutParams.height = CommonUtils.getStatusBarHeightFrom(activity)
        // Must run before any event is posted for this page to receive it. It is undone in
        // onDestroyView.
        EventBus.getDefault().register(this)
        fragment_my_version.text = "V ${AppUtils.getAppVersionName()}"
        val value = HashMap<String, String>()
        value["page"] = "我的"
        MobclickAgent.onEvent(activity, "page_my", value)

        // All four header views share this behaviour: login dialog when logged out, otherwise the
        // profile screen with the cached user fields. Phone is taken from App.token rather than
        // the local field.
        fragment_my_head_layout1.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showLoginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) name = ""
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.token)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        fragment_my_head_layout_old1.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showLoginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) name = ""
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.token)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        fragment_my_head1.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showLoginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) name = ""
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.token)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        fragment_my_head.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showLoginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) name = ""
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.token)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        // The three VIP buttons do the same thing: they log the purchase-page event and open the
        // purchase screen. Unlike the header, they do not check for login first.
        fragment_my_vip1.setOnClickListener {
            val value = HashMap<String, String>()
            value["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", value)//需要统计的内容
            startActivity(Intent(activity, OpenVipActivity::class.java))
        }
        fragment_my_vip1_1.setOnClickListener {
            val value = HashMap<String, String>()
            value["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", value)//需要统计的内容
            startActivity(Intent(activity, OpenVipActivity::class.java))
        }
        fragment_my_vip.setOnClickListener {
            val value = HashMap<String, String>()
            value["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", value)//需要统计的内容
            startActivity(Intent(activity, OpenVipActivity::class.java))
        }
        // The about, privacy, agreement and customer-service entries each have three copies spread
        // across the alternative menus chosen at the end of this method. Only copies that are not
        // GONE can receive taps.
        fragment_my_guanyu.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        fragment_my_guanyu1.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        fragment_my_guanyu3.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        // The title extra is the only difference between the privacy and agreement intents.
        fragment_my_yinsi.setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        }
        fragment_my_yinsi1.setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        }
        fragment_my_yinsi3.setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        }
        fragment_my_xieyi.setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        fragment_my_xieyi1.setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        fragment_my_xieyi3.setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        fragment_my_kefu.setOnClickListener {
            startActivity(Intent(activity, CustomerServiceActivity::class.java))
        }
        fragment_my_kefu1.setOnClickListener {
            startActivity(Intent(activity, CustomerServiceActivity::class.java))
        }
        fragment_my_kefu3.setOnClickListener {
            startActivity(Intent(activity, CustomerServiceActivity::class.java))
        }
        // Requires login like the header, and passes the same cached fields except phone.
        fragment_my_dingdan.setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, OrderRecordActivity::class.java)
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("packName", packName)
                startActivity(intent)
            } else {
                mainActivity?.showLoginDialog()
            }
        }
        // Starts MainActivity again with the boolean extra isFlies set to true.
        fragment_my_wenjian3.setOnClickListener {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            startActivity(intent)
        }

        // The first load happens only with a token. Otherwise the views keep their layout defaults
        // until the fragment is shown again or an event arrives.
        if (mApp.token.isNotEmpty()) {
            loadUserInfo()
        }

        // The new layout shows header 1 and either menu 3 (full menu) or menu 2. The old layout
        // shows header 0 and menu 1, and adds the recall entry only when the flag allows it.
        if (DeviceFlags.useNewLayout(activity)) {
            // mainActivity was assigned at the top of this method, so the !! cannot fail here.
            layout_status_height.setBackground(mainActivity!!.getDrawable(R.color.white))
            fragment_head_layout.visibility = View.GONE
            fragment_head_layout1.visibility = View.VISIBLE
            fragment_my_bottom_select_layout1.visibility = View.GONE
            if (DeviceFlags.showFullMenu()) {
                fragment_my_bottom_select_layout3.visibility = View.VISIBLE
            } else {
                fragment_my_bottom_select_layout2.visibility = View.VISIBLE
            }
        } else {
            fragment_head_layout.visibility = View.VISIBLE
            fragment_head_layout1.visibility = View.GONE
            fragment_my_bottom_select_layout1.visibility = View.VISIBLE
            fragment_my_bottom_select_layout2.visibility = View.GONE
            // When the flag is off, the recall entry keeps the visibility set in the layout XML.
            if (DeviceFlags.showRecall()) {
                fragment_my_chehui.visibility = View.VISIBLE
            }
        }


        // Set regardless of layout. The listener only fires if the entry is visible.
        fragment_my_chehui.setOnClickListener {
            startActivity(Intent(activity, CheHuiActivity::class.java))
        }
    }

    /**
     * Delivered on the main thread, so the handler can write views directly. "login" and "updata"
     * redraw from the App cache, "pay" updates optimistically and then refetches, and any other
     * type resets the page as if logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: PayEvent) {
        if (mainEvent.type == "login" || mainEvent.type == "updata") {
            restoreUserState()
        } else if (mainEvent.type == "pay") {//支付成功后判断更新VIP状态
            // Optimistic: the page shows member state before the server confirms it. The event's
            // name then chooses the badge, so for example a name containing 年 shows the annual
            // tag.
            isVip = "1"
            fragment_my_ad.removeAllViews()
            fragment_my_ad.visibility = View.GONE
            updateVipState(mainEvent.name)
            showLoadingDialog()
            // Refetches after 500 ms. It is posted through handler so that onDestroyView can
            // cancel it if the view goes first.
            handler.postDelayed({
                loadUserInfo()
            }, 500)
        } else {
            fragment_my_time1.text = "登录后畅享更多功能"
            fragment_my_time.text = "登录后畅享更多功能"
            fragment_my_name1.text = "立即登录"
            fragment_my_name.text = "立即登录"
            fragment_my_cishu.visibility = View.GONE
            fragment_my_cishu1.visibility = View.GONE
            ImageLoader2.load(R.drawable.icon_ln_healt_me, fragment_my_head1, R.drawable.icon_ln_healt_me)
            ImageLoader2.load(R.drawable.icon_ln_healt_me, fragment_my_head, R.drawable.icon_ln_healt_me)

            updateVipState("立即登录")
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "您尚不是会员"
            head = ""
        }
    }

    /**
     * Rebuilds the page only from the App fields that loadUserInfo wrote. App.userPhone carries
     * the expiry seconds, App.notMemberText the HTML display text and App.productId the package
     * name, so stale or empty values appear as they are if no fetch has run yet.
     */
    fun restoreUserState() {
        name = App.userName
        isVip = App.payStatus
        fragment_my_name1.setText(name)
        fragment_my_name.setText(name)

        head = App.userAvatar
        phone = App.token
        ImageLoader2.load(head, fragment_my_head1, R.drawable.icon_ln_healt_me)
        ImageLoader2.load(head, fragment_my_head, R.drawable.icon_ln_healt_me)
        if (App.payStatus == "1") {
            fragment_my_ad.removeAllViews()
            fragment_my_ad.visibility = View.GONE
            vipTime = App.userPhone
            vipTimeText = App.notMemberText
            fragment_my_time1.text = Html.fromHtml(App.notMemberText)
            fragment_my_time.text = Html.fromHtml(App.notMemberText)
            // The stored package name decides the badge, in the same way the live vip.name does in
            // loadUserInfo.
            updateVipState(App.productId)
            // Only weekly (周) and quarterly (季) packages show the daily remaining-count line,
            // which needs an extra request.
            if (App.productId.contains("季") || App.productId.contains("周")) {
                loadUploadRecord()
            }

        } else {
            // Non-members also hide the remaining-count lines that an earlier member state may
            // have shown.
            fragment_my_time1.text = "您尚不是会员"
            fragment_my_time.text = "您尚不是会员"
            fragment_my_cishu.visibility = View.GONE
            fragment_my_cishu1.visibility = View.GONE
            updateVipState("")
        }
    }

    /**
     * Fetches the profile on the IO scheduler and handles it on the main thread. It writes the
     * result into this fragment's fields, App's static fields and the persisted isVip flag, then
     * redraws the header and badge. Failures end in a toast.
     */
    fun loadUserInfo() {
        ApiClient.getApi().getUserInfo(mApp.token)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { throwable ->
                    val bean = MyBean()
                    // Turns every upstream error into a normal MyBean, so the doOnError below is
                    // not reached for network errors. An error whose text contains 401 becomes
                    // code 401; any other keeps MyBean's default code and lands in one of the
                    // toast branches.
                    if (throwable.toString().contains("401")) {
                        bean.code = 401
                    }
                    bean
                }
                .doOnNext { myBean: MyBean? ->
                    dismissLoadingDialog()
                    // The loading dialog is dismissed first so it closes even when the view was
                    // destroyed while the request was in flight. After that, no view may be
                    // touched.
                    if (view == null) return@doOnNext
                    if (myBean != null) {
                        if (myBean.code == 1) {
                            val data = myBean.data
                            if (data != null) {
                                // loadUploadRecord later sends mApp.userType, which is why this
                                // must be set before that request is started below.
                                App.getInstance().setUserType(data.user_id)
                                name = data.nickname
                                isVip = data.isvip
                                fragment_my_name1.setText(name)
                                fragment_my_name.setText(name)
                                head = data.avatar
                                phone = data.mobile
                                ImageLoader2.load(data.avatar, fragment_my_head1, R.drawable.icon_ln_healt_me)
                                ImageLoader2.load(data.avatar, fragment_my_head, R.drawable.icon_ln_healt_me)
                                // These App fields are the cache that restoreUserState and
                                // updateVipState read later.
                                App.payStatus = data.isvip
                                App.vipStatus = data.vip_type
                                App.memberStatus = data.vip_times
                                App.expireStatus = data.free_times
                                App.balance = data.have_singleday_package
                                App.userName = name
                                App.userAvatar = head
                                App.token = phone
                                // Persists the VIP flag through dataHelper, in addition to the
                                // in-memory App field.
                                dataHelper.put("isVip", App.payStatus)
                                if (data.isvip == "1") {
                                    fragment_my_ad.visibility = View.GONE
                                    val vip = data.vip
                                    // Without a vip object the package name defaults to 按次购买 (pay
                                    // per use). That name matches no branch in updateVipState
                                    // except the last one.
                                    App.productId = vip?.name ?: "按次购买"
                                    if (vip != null && vip.package_auth != null) {//VipInfo解析
                                        // Same 季/周 rule as restoreUserState. It relies on
                                        // App.productId having been set just above.
                                        if (App.productId.contains("季") || App.productId.contains("周")) {
                                            loadUploadRecord()
                                        }
                                        // toInt throws on a non-numeric string. The exception then
                                        // leaves doOnNext and surfaces through doOnError as the
                                        // failure toast.
                                        App.quota = vip.package_auth.file_maxsize.toInt()//文件大小
                                        // loadUploadRecord's callback reads App.vipLevel. Because
                                        // that callback is delivered on the main thread after this
                                        // one returns, it sees the value set here even though its
                                        // request was started just above.
                                        App.vipLevel = vip.package_auth.file_limit_num.toInt()//次数
                                        App.haveWatermark = vip.package_auth.have_watermark.toInt()//水印
                                        App.shareCount = vip.package_auth.table_merge.toInt()//合并表格
                                        App.downloadCount = vip.package_auth.batch_process.toInt()//批量处理
                                    }

                                    // vip_type "1" means a time-limited membership. exptime is in
                                    // seconds, multiplied by 1000 into milliseconds and shown as
                                    // yyyy-MM-dd followed by 到期. updateVipState later parses
                                    // exactly that shape back.
                                    if (vip != null && App.vipStatus == "1") {
                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        val time = DateFormatUtils.millis2String((vip.exptime.toLong() * 1000), sdf)
                                        vipTime = vip.exptime
                                        vipTimeText = "${time}到期"
                                        App.userPhone = vipTime
                                        App.notMemberText = vipTimeText
                                        fragment_my_time1.setText(Html.fromHtml(vipTimeText))
                                        fragment_my_time.setText(Html.fromHtml(vipTimeText))
                                    } else {
                                        // Count-based membership shows the remaining uses in red.
                                        // For example, vip_times "5" gives 剩余5次. This text has no
                                        // 到期, so updateVipState leaves the renew button unchanged.
                                        vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                                        App.notMemberText = vipTimeText
                                        fragment_my_time1.setText(Html.fromHtml(vipTimeText))
                                        fragment_my_time.setText(Html.fromHtml(vipTimeText))
                                    }
                                    if (vip != null) {
                                        updateVipState(vip.name)//根据不同的购买状态，更改UI
                                    } else {
                                        updateVipState("按次购买")//根据不同的购买状态，更改UI
                                    }
                                } else {
                                    fragment_my_time1.text = "您尚不是会员"
                                    fragment_my_time.text = "您尚不是会员"
                                    updateVipState("")//根据不同的购买状态，更改UI
                                }
                            } else {
                                ToastUtils.show("获取我的信息失败!")
                            }
                        } else if (myBean.code == 401) {//登陆过期
                            // Code 401 comes from the onErrorReturn mapping above or from the
                            // server. Only a toast is shown; no logout happens here.
                            ToastUtils.show("请重新登录!")
                        } else {
                            ToastUtils.show(myBean.msg)
                        }
                    } else {
                        ToastUtils.show("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }
                .subscribe()
    }

    fun loadUploadRecord() {
        // The response's data is read as the number of uses already consumed.
        ApiClient.getApi().getFileCount(mApp.userType, "0", "0", "1", "1")
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { FileCountBean() }
                .doOnNext { fileCountBean: FileCountBean? ->
                    dismissLoadingDialog()
                    if (view == null) return@doOnNext
                    if (fileCountBean != null) {
                        if (fileCountBean.code == 1) {
                            LogUtil.debug("upRecord", "已用次数：" + fileCountBean.data)
                            // Remaining uses are the package limit minus the used count, for
                            // example 10 − 3 = 7, shown as 7次. The result is not clamped, so a
                            // limit of 10 with 12 used shows -2.
                            val text = App.vipLevel - fileCountBean.data
                            // A limit of 0 leaves the lines in whatever visibility they already
                            // had, rather than showing a count.
                            if (App.vipLevel != 0) {
                                fragment_my_cishu.visibility = View.VISIBLE
                                fragment_my_cishu1.visibility = View.VISIBLE
                                fragment_my_cishu.setText(Html.fromHtml("今日剩余压缩次数：<font color=\"#333333\">" + text + "次</font>"))
                                fragment_my_cishu1.setText(Html.fromHtml("今日剩余压缩次数：<font color=\"#333333\">" + text + "次</font>"))
                            }
                        } else {
                            ToastUtils.show(fileCountBean.msg)
                        }
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
                .subscribe()
    }

    /**
     * Picks the badge and button from substrings checked in a fixed order: 周, 月 or 季 first, then
     * 年, then 超级, then 登录, and everything else last. Order decides mixed names: 超级年卡 matches 年
     * before 超级. The renew-versus-upgrade text is only changed when App.notMemberText contains 到期.
     */
    fun updateVipState(text: String) {
        packName = text
        if (text.contains("周") || text.contains("月") || text.contains("季")) {
            fragment_my_vip1.visibility = View.GONE
            fragment_my_vip_tag.visibility = View.VISIBLE
            // 周 wins over 月 when both appear. 季 is the only remaining way into this branch.
            if (text.contains("周")) {
                fragment_my_vip_tag.text = "周卡会员"
                fragment_my_vip_tag1.text = "周卡会员"
            } else if (text.contains("月")) {
                fragment_my_vip_tag.text = "月度会员"
                fragment_my_vip_tag1.text = "月度会员"
            } else {
                fragment_my_vip_tag.text = "季度会员"
                fragment_my_vip_tag1.text = "季度会员"
            }
            fragment_my_vip_tag.setBackgroundResource(R.drawable.bg_eeeeee_10)
            fragment_my_vip_tag1.visibility = View.VISIBLE
            fragment_my_vip_tag1.setBackgroundResource(R.drawable.bg_eeeeee_10)
            // Removing 到期 leaves the yyyy-MM-dd date, which is parsed as the start of that day. If
            // that moment is under 86400000 ms (24 h) away, or already past, the button reads
            // renew. For example, with 12 h left: 43,200,000 < 86,400,000, so 立即续费.
            if (App.notMemberText.contains("到期")) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val data = DateFormatUtils.string2Millis(App.notMemberText.replace("到期", ""), sdf)
                if (data - System.currentTimeMillis() < 86400000) {
                    fragment_my_vip_text.text = "立即续费"
                    fragment_my_vip1_1.visibility = View.VISIBLE
                    fragment_my_vip1_1.text = "立即续费"
                } else {
                    fragment_my_vip_text.text = "立即升级"
                    fragment_my_vip1_1.visibility = View.VISIBLE
                    fragment_my_vip1_1.text = "立即升级"
                }
            }
        } else if (text.contains("年")) {
            fragment_my_vip1.visibility = View.GONE
            // Annual packages use a wider renew window of 604800000 ms (7 days) before the expiry
            // day.
            if (App.notMemberText.contains("到期")) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val data = DateFormatUtils.string2Millis(App.notMemberText.replace("到期", ""), sdf)
                if (data - System.currentTimeMillis() < 604800000) {
                    fragment_my_vip_text.text = "立即续费"
                    fragment_my_vip1_1.visibility = View.VISIBLE
                    fragment_my_vip1_1.text = "立即续费"
                } else {
                    fragment_my_vip_text.text = "立即升级"
                    fragment_my_vip1_1.visibility = View.VISIBLE
                    fragment_my_vip1_1.text = "立即升级"
                }
            }
            fragment_my_vip_tag.visibility = View.VISIBLE
            fragment_my_vip_tag.text = "年度会员"
            fragment_my_vip_tag.setBackgroundResource(R.drawable.bg_bae0ff_10)
            fragment_my_vip_tag1.visibility = View.VISIBLE
            fragment_my_vip_tag1.text = "年度会员"
            fragment_my_vip_tag1.setBackgroundResource(R.drawable.bg_bae0ff_10)
        } else if (text.contains("超级")) {
            fragment_my_vip1.visibility = View.GONE
            // Same 7-day window as the annual branch, but outside it the button reads 续费会员 instead
            // of an upgrade prompt.
            if (App.notMemberText.contains("到期")) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val data = DateFormatUtils.string2Millis(App.notMemberText.replace("到期", ""), sdf)
                if (data - System.currentTimeMillis() < 604800000) {
                    fragment_my_vip_text.text = "立即续费"
                    fragment_my_vip1_1.visibility = View.VISIBLE
                    fragment_my_vip1_1.text = "立即续费"
                } else {
                    fragment_my_vip_text.text = "续费会员"
                    fragment_my_vip1_1.visibility = View.VISIBLE
                    fragment_my_vip1_1.text = "续费会员"
                }
            }
            fragment_my_vip_tag.visibility = View.VISIBLE
            fragment_my_vip_tag.text = "超级会员"
            fragment_my_vip_tag.setBackgroundResource(R.drawable.bg_ffcd92_10)
            fragment_my_vip_tag1.visibility = View.VISIBLE
            fragment_my_vip_tag1.text = "超级会员"
            fragment_my_vip_tag1.setBackgroundResource(R.drawable.bg_ffcd92_10)
        } else if (text.contains("登录")) {
            fragment_my_vip_tag.visibility = View.GONE
            fragment_my_vip_tag1.visibility = View.GONE
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip_text.text = "开通VIP"
            fragment_my_vip1_1.visibility = View.GONE
        } else {
            fragment_my_vip_tag.visibility = View.GONE
            fragment_my_vip_tag1.visibility = View.GONE
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip_text.text = "立即开通"
            fragment_my_vip1_1.visibility = View.GONE
        }
    }
}
