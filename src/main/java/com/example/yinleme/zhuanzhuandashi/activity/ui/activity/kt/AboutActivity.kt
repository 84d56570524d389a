/*
 * Builds the About screen once in onCreate: the layout is set, the status-bar spacer sized, the
 * name and version text filled, and each link wired to start another screen. Only the back arrow
 * finishes this activity, so leaving any opened page returns here.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import unnamed.ActivityPresenter
import unnamed.CommonUtils

/**
 * About screen from the My tab: app name and version, the user agreement and privacy policy (LookTextActivity),
 * and the ICP filing page (WebViewActivity with isBeiAn).
 */
class AboutActivity : BaseActivity<ActivityPresenter>() {

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Sizes the spacer to the status bar height so the content starts below it; this has to
        // follow setContentView, or the lookup finds no view.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        findViewById<ImageView>(R.id.activity_about_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_about_name).text = getString(R.string.title_name)
        // The version is prefixed with "V ", so a version name of 1.2.3 shows as "V 1.2.3".
        findViewById<TextView>(R.id.activity_about_version).text = "V " + CommonUtils.getVersionName()
        findViewById<TextView>(R.id.activity_about_xieyi).setOnClickListener { openText("用户协议") }
        findViewById<TextView>(R.id.activity_about_yinsi).setOnClickListener { openText("隐私政策") }
        findViewById<TextView>(R.id.activity_about_beian).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("isBeiAn", true)
            intent.putExtra("url", "https://beian.miit.gov.cn/")
            startActivity(intent)
        }
    }

    /**
     * The chosen title is the only extra handed to LookTextActivity.
     */
    private fun openText(title: String) {
        startActivity(Intent(this, LookTextActivity::class.java).putExtra("title", title))
    }
}
