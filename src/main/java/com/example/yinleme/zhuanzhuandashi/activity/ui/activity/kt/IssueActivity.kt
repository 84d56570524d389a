/*
 * Shows help questions grouped by category, with one tab and one list page per category fetched
 * from the server. onCreate sizes the status-bar spacer, wires the back button, shows a loading
 * dialog and starts loadTagTitles. When the response arrives on the main thread, the code fills
 * the titles and fragments lists, in the same order. Only then does it attach MyViewPagerAdapter
 * and link the tab strip to the pager. The adapter reads both lists by position, so the lists must
 * stay the same length and order.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.IssueListFragment
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.ToastUtils

class IssueActivity : BaseActivity<ActivityPresenter?>() {
    /**
     * One IssueListFragment per category, indexed by pager position, parallel to titles.
     */
    val fragments = ArrayList<Fragment>()
    /**
     * Starts empty and is replaced by the server list only when the response has at least one
     * entry.
     */
    var titles: List<TagTitleBean.Data> =
        ArrayList<TagTitleBean.Data>()


    public override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_issue)
        // Sets the spacer view to the status bar height so the content starts below it.
        findViewById<View>(com.example.yinleme.zhuanzhuandashi.R.id.layout_status_height).getLayoutParams().height =
            CommonUtils.getStatusBarHeightFrom(this)

        findViewById<ImageView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_issue_back)
            .setOnClickListener { v ->
                finish()
            }
        // The dialog stays up until doOnNext dismisses it when the response arrives.
        showLoadingDialog()
        loadTagTitles()
    }

    fun loadTagTitles() {
        // The request runs on the IO scheduler and is handled on the main thread. onErrorReturn
        // turns a failure into an empty TagTitleBean, so failures also reach doOnNext.
        ApiClient.getApi().getIssueTags()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { throwable : Throwable ->
                TagTitleBean()
            }
            .doOnNext { tagTitleBean : TagTitleBean? ->
                dismissLoadingDialog()
                if (tagTitleBean != null) {
                    // A code other than 1 shows the server's own message instead of building tabs.
                    if (tagTitleBean.getCode() == 1) {
                        // A null or empty data list shows a toast and leaves the pager without an
                        // adapter.
                        if (tagTitleBean.getData() != null && tagTitleBean.getData().size > 0) {
                            titles = tagTitleBean.getData()

                            // For each category, adds one tab and one fragment in the same step,
                            // keeping tab i, fragments[i] and titles[i] aligned. Example: three
                            // categories give three tabs and three pages.
                            for (dataBean in titles) {
                                findViewById<TabLayout>(
                                    com.example.yinleme.zhuanzhuandashi.R.id.activity_issue_tab_layout
                                ).addTab(
                                    findViewById<TabLayout>(
                                        com.example.yinleme.zhuanzhuandashi.R.id.activity_issue_tab_layout
                                    ).newTab()
                                        .setText(dataBean.getTitle())
                                )
                                fragments.add(IssueListFragment.newInstance(dataBean.getId()))
                            }

                            // The adapter is created only after fragments is filled, because
                            // getCount reads its size.
                            val adapter =
                                MyViewPagerAdapter(supportFragmentManager)
                            findViewById<ViewPager>(com.example.yinleme.zhuanzhuandashi.R.id.activity_issue_viewpage)
                                .setAdapter(adapter)
                            // The tab strip is linked only after the pager has its adapter, so it
                            // can read the page titles.
                            findViewById<TabLayout>(com.example.yinleme.zhuanzhuandashi.R.id.activity_issue_tab_layout)
                                .setupWithViewPager(
                                    findViewById<ViewPager>(com.example.yinleme.zhuanzhuandashi.R.id.activity_issue_viewpage)!!
                                )
                        } else {
                            ToastUtils.show("没有获取到常见问题分类!")
                        }
                    } else {
                        ToastUtils.show(tagTitleBean.getMsg())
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

    /**
     * An inner class, so it reads the activity's fragments and titles lists directly.
     */
    inner class MyViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Uses the same position as getItem, relying on titles and fragments being parallel.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return titles.get(position).getTitle()
        }
    }

}
