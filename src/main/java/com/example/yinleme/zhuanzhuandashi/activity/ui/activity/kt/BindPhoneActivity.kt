/*
 * Lets the user bind a phone number by requesting an SMS code and then submitting the phone and
 * the code. Click handlers set up in onCreate check the input, show a loading dialog and call
 * invokeRegister or bindPhone. Responses come back on the main thread to onSendCodeResult or
 * onBindSuccess, and each of these closes the dialog. Sending a code starts a 60-second countdown:
 * a one-second interval drives CountdownObserver, which lowers the activity's countdownSeconds and
 * relabels the button until it reaches zero.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import java.util.concurrent.TimeUnit
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.Disposable
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.Observable
import unnamed.ResultConsumer
import unnamed.SmsCodeManager
import unnamed.ToastUtils

class BindPhoneActivity : BaseActivity<ActivityPresenter>() {
    override fun createPresenter(): ActivityPresenter = ActivityPresenter()

    /**
     * Subscription of the running countdown interval. CountdownObserver disposes it at zero, and
     * onDestroy disposes it too.
     */
    var timerDisposable: Disposable? = null
    /**
     * Seconds left before another code can be requested. The click handler and onCreate set it,
     * and CountdownObserver decrements it.
     */
    var countdownSeconds = 0

    /**
     * Requests a code of type "bind" on the IO scheduler. onErrorReturn turns a failure into a new
     * BaseSocketBean, so onSendCodeResult still runs and closes the dialog.
     */
    fun invokeRegister(phone: String) {
        ApiClient.getApi()
            .sendSmsCode(phone, "bind")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { _: Throwable -> BaseSocketBean() }
            .doOnNext(object : ResultConsumer<BaseSocketBean> {
                override fun accept(t: BaseSocketBean?) {
                    onSendCodeResult(t)
                }
            })
            .doOnError(object : ResultConsumer<Throwable> {
                override fun accept(e: Throwable?) {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            })
            .subscribe()
    }

    /** 发送验证码回调 */
    private fun onSendCodeResult(it: BaseSocketBean?) {
        dismissLoadingDialog()
        // Shows the server's message whatever its code. The countdown has already started
        // regardless of the outcome.
        if (it != null) {
            ToastUtils.show(it.msg)
        } else {
            ToastUtils.show("服务异常!")
        }
    }

    /** 绑定手机号 */
    fun bindPhone(phone: String, code: String) {
        // Uses the same pipeline as invokeRegister, so a failed request becomes a blank
        // BaseSocketBean passed to onBindSuccess.
        ApiClient.getApi()
            .bindPhone(phone, code)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { _: Throwable -> BaseSocketBean() }
            .doOnNext(object : ResultConsumer<BaseSocketBean> {
                override fun accept(t: BaseSocketBean?) {
                    onBindSuccess(phone, t)
                }
            })
            .doOnError(object : ResultConsumer<Throwable> {
                override fun accept(e: Throwable?) {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            })
            .subscribe()
    }

    /** 绑定结果回调 */
    private fun onBindSuccess(phone: String, it: BaseSocketBean?) {
        dismissLoadingDialog()
        if (it != null) {
            // Only code 1 counts as success. Any other code shows msg and leaves the screen open
            // for another try.
            when (it.code) {
                1 -> {
                    ToastUtils.show("绑定成功!")
                    App.token = phone
                    // Returns the bound phone under the "phone" extra with RESULT_OK to the screen
                    // that launched this one.
                    val intent = Intent()
                    intent.putExtra("phone", phone)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                else -> {
                    ToastUtils.show(it.msg)
                }
            }
        } else {
            ToastUtils.show("服务异常!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_bind_phone)

        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            CommonUtils.getStatusBarHeightFrom(this)

        findViewById<ImageView>(R.id.activity_bind_phone_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.activity_bind_phone_getcode).setOnClickListener {
            // Requires 11 digits starting with 1. For example, 13800000000 passes, while
            // 23800000000 and the 10-digit 1380000000 fail.
            if (findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString().isEmpty() ||
                !findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString().matches("^(1)\\d{10}$".toRegex())
            ) {
                ToastUtils.show("请输入正确的手机号!")
                return@setOnClickListener
            }

            // The label doubles as countdown state. While it shows seconds, a click with a valid
            // phone sends nothing.
            if (findViewById<TextView>(R.id.activity_bind_phone_getcode).text == "发送验证码") {
                showLoadingDialog()
                invokeRegister(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString())
                // The countdown starts before the send result is known. The first tick, one second
                // later, lowers 60 to 59.
                countdownSeconds = 60
                findViewById<TextView>(R.id.activity_bind_phone_getcode).text = countdownSeconds.toString() + "秒后获取"
                SmsCodeManager.getInstance().reset()
                // Ticks are observed on the main thread because CountdownObserver edits views.
                timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(CountdownObserver(this@BindPhoneActivity))
            }
        }

        findViewById<TextView>(R.id.activity_bind_phone_ok).setOnClickListener {
            if (findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString().isEmpty() ||
                !findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString().matches("^(1)\\d{10}$".toRegex())
            ) {
                ToastUtils.show("请输入正确的手机号!")
            } else if (findViewById<EditText>(R.id.activity_bind_phone_code).text.toString().isEmpty()) {
                ToastUtils.show("请输入验证码!")
            } else {
                showLoadingDialog()
                bindPhone(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString(), findViewById<EditText>(R.id.activity_bind_phone_code).text.toString())
            }
        }

        // Reads remainingSeconds from SmsCodeManager. If it is, say, 42, the label shows 42 and
        // ticking continues from there.
        countdownSeconds = SmsCodeManager.getInstance().remainingSeconds
        if (countdownSeconds != 0) {
            findViewById<TextView>(R.id.activity_bind_phone_getcode).text = countdownSeconds.toString() + "秒后获取"
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribe(CountdownObserver(this@BindPhoneActivity))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a still-running interval so that ticks no longer touch this activity's views.
        if (timerDisposable?.isDisposed == false) {
            timerDisposable?.dispose()
            timerDisposable = null
        }
    }
}

/**
 * Tick handler for the countdown. It keeps a reference to the activity until its subscription is
 * disposed.
 */
internal class CountdownObserver : ResultConsumer<Long> {
    private var activity: BindPhoneActivity

    constructor(activity: BindPhoneActivity) {
        this.activity = activity
    }

    override fun accept(it: Long?) {
        // The tick value is ignored and the activity's counter drives the count, so 60 ticks take
        // it from 60 to 0.
        activity.countdownSeconds = activity.countdownSeconds - 1
        if (activity.countdownSeconds > 0)
            activity.findViewById<TextView>(R.id.activity_bind_phone_getcode).text =
                activity.countdownSeconds.toString() + "秒后获取"
        else {
            // At zero the label returns to the send text, which reopens the send branch in
            // onCreate, and the interval stops.
            activity.findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "发送验证码"
            activity.timerDisposable?.dispose()
        }
    }
}
