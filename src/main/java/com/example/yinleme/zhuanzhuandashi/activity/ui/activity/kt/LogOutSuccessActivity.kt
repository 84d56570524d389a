/*
 * Collects reasons after an account cancellation, submits them, and then signs the user out
 * locally. The screen builds a chip list from fixed option strings, backed by selectedItems.
 * Tapping a chip flips its isCheck flag, and the last option also shows or hides a free-text
 * field. Submit joins the checked options into one string and sends it with the current token. On
 * success, the screen swaps to a logout panel. After that, the back button, the system back key
 * and the close button all go through logout, which wipes the stored session and broadcasts two
 * events before finishing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.IoScheduler
import unnamed.LogoutEvent
import unnamed.MainScheduler
import unnamed.PayEvent
import unnamed.ToastUtils

class LogOutSuccessActivity : BaseActivity<ActivityPresenter?>() {
    /**
     * The order here sets both the chip order and the order of parts in the submitted reason. The
     * last entry is the one matched by string elsewhere to show the text field.
     */
    val options: MutableList<String> = mutableListOf(
        "文档转换失败",
        "文档转换出现乱码，重影",
        "不经常使用",
        "PDF转Word依旧是图片",
        "其他原因"
    )
    /**
     * One bean per option. The adapter and the submit handler share these beans, so the isCheck
     * flag is the only record of a selection.
     */
    val selectedItems = ArrayList<TitleSelectBean>()


    public override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_log_out_success)
        findViewById<View>(com.example.yinleme.zhuanzhuandashi.R.id.layout_status_height).getLayoutParams().height =
            CommonUtils.getStatusBarHeightFrom(this)

        // Once a submit has succeeded and the logout panel is visible, leaving signs the user out
        // instead of just closing.
        findViewById<ImageView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_back)
            .setOnClickListener { v: View? ->
                if (findViewById<LinearLayout>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_logout).getVisibility() == View.VISIBLE) {
                    logout()
                } else {
                    finish()
                }
            }

        // Lays the chips out in rows from the start edge, not as a vertical list.
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW)
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START)
        findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_rv).setLayoutManager(
            flexboxLayoutManager
        )

        for (str in options) {
            val bean = TitleSelectBean()
            bean.setTitle(str)
            selectedItems.add(bean)
        }
        findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_rv)
            .setAdapter(
                object :
                    BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(
                        com.example.yinleme.ysds.R.layout.item_logout_select,
                        selectedItems
                    ) {
                    // Binds one chip. Checked chips get blue text on the c4d6ff background, and
                    // unchecked chips get grey text on the f5f5f5 background.
                    public override fun i(helper: BaseViewHolder?, bean: TitleSelectBean?) {
                        val tv: TextView? = helper?.d(com.example.yinleme.ysds.R.id.item_logout_select_text) as TextView?
                        tv?.setText(bean?.getTitle())
                        // The !! throws if the adapter passes a null bean.
                        if (bean?.isCheck()!!) {
                            tv?.setTextColor(Color.parseColor("#3C76F8"))
                            tv?.setBackground(
                                ContextCompat.getDrawable(
                                    this@LogOutSuccessActivity,
                                    com.example.yinleme.ysds.R.drawable.btn_c4d6ff_bg_2
                                )
                            )
                        } else {
                            tv?.setTextColor(Color.parseColor("#999999"))
                            tv?.setBackground(
                                ContextCompat.getDrawable(
                                    this@LogOutSuccessActivity,
                                    com.example.yinleme.ysds.R.drawable.btn_f5f5f5_bg_2
                                )
                            )
                        }
                        // The free-text branch reads the flag before it is flipped below. An
                        // unchecked option shows the field. A checked option clears its text,
                        // hides it and closes the keyboard, so no stale text is submitted.
                        helper?.itemView?.setOnClickListener { v: View? ->
                            if (bean != null && bean.getTitle() == "其他原因") {
                                if (!bean.isCheck()) {
                                    findViewById<EditText>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_edittext).setVisibility(
                                        View.VISIBLE
                                    )
                                } else {
                                    findViewById<EditText>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_edittext).setText(
                                        ""
                                    )
                                    findViewById<EditText>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_edittext).setVisibility(
                                        View.GONE
                                    )
                                    hideKeyboard()
                                }
                            }

                            if (bean != null) {
                                // The flag is flipped only after the field handling above, which
                                // depends on the old value.
                                bean.setCheck(!bean.isCheck())
                            }

                            // Refreshing while the RecyclerView is laying out would throw, so defer it
                            if (findViewById<RecyclerView?>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_rv)?.isComputingLayout()!!) {
                                findViewById<RecyclerView?>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_rv)?.post {
                                    notifyDataSetChanged()
                                }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                })

        findViewById<TextView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_tijiao)
            .setOnClickListener {
                    v: View? ->
                val sb = StringBuilder()
                for (bean: TitleSelectBean in selectedItems) {
                    if (bean.isCheck()) {
                        if (bean.getTitle() == "其他原因") {
                            sb.append(findViewById<EditText>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_edittext).getText()
                                .toString())
                        } else {
                            sb.append(bean.getTitle())
                            sb.append(",")
                        }
                    }
                }

                var reason = sb.toString()
                // Trims the trailing comma left when the free-text option is unchecked or empty.
                // sb.length equals reason's length here because reason is sb.toString().
                if (reason.endsWith(",")) {
                    reason = reason.substring(0, sb.length - 1)
                }

                // The dialog is dismissed in submitReason's doOnNext.
                showLoadingDialog()
                submitReason(reason)
            }

        findViewById<TextView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_close)
            .setOnClickListener { v: View? ->
                logout()
            }
    }

    /**
     * Same rule as the back button: once the logout panel shows, back signs out instead of only
     * popping the screen.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_logout).getVisibility() == View.VISIBLE) {
            logout()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Clears the token in both the app instance and App. It also blanks the saved token, userid
     * and isVip preferences, and resets the App user fields to their logged-out defaults.
     */
    fun logout() {
        app.token = ""
        App.payStatus = "0"
        prefs.putString("token", "")
        prefs.putString("userid", "")
        prefs.putString("isVip", "")

        App.payStatus = "0"
        App.vipStatus = "0"
        App.memberStatus = "0"
        App.expireStatus = "0"
        App.userName = ""
        App.userAvatar = ""
        App.userPhone = ""
        App.notMemberText = "您尚不是会员"
        App.token = ""
        App.tempList = ArrayList()
        App.quota = 100
        App.vipLevel = 0
        App.recordCount = 0
        App.shareCount = 0
        App.downloadCount = 0

        // Lets other subscribers drop their logged-in state, then finish closes this screen.
        EventBus.getDefault().post(LogoutEvent())
        EventBus.getDefault()
            .post(PayEvent("exit", ""))
        finish()
    }

    /**
     * The request carries the current token, so it must run before logout clears it. onErrorReturn
     * turns a failure into an empty BaseSocketBean, which then reaches doOnNext.
     */
    fun submitReason(reason: String) {
        ApiClient.getApi().submitLogoutReason(app.token, reason)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { throwable : Throwable ->
                BaseSocketBean()
            }
            .doOnNext { baseSocketBean : BaseSocketBean? ->
                dismissLoadingDialog()
                if (baseSocketBean != null) {
                    // Only code 1 swaps the panels. From then on, back and close both lead to
                    // logout.
                    if (baseSocketBean.getCode() == 1) {
                        findViewById<LinearLayout>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_logout).setVisibility(
                            View.VISIBLE
                        )
                        findViewById<LinearLayout>(com.example.yinleme.zhuanzhuandashi.R.id.activity_logout_success_no_logout).setVisibility(
                            View.GONE
                        )
                    } else {
                        // Any other code shows the server's message, and the reason form stays on
                        // screen so the user can submit again.
                        ToastUtils.show(baseSocketBean.getMsg())
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { throwable : Throwable? ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }
}
