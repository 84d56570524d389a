/*
 * Shows the issue list for one id as a RecyclerView of IssueAdapter rows. newInstance stores the
 * id in the arguments, and onAttach copies it into issueId. onViewCreated sets up the layout
 * manager and divider, and loadIssueList later fetches data on the io scheduler, then swaps in a
 * new adapter on the main thread. A load runs on every onResume, and also through
 * setUserVisibleHint when the fragment becomes visible after onCreate has run and issueId is
 * non-empty. issueListRequest holds the one request in flight, so a new load or onDestroyView can
 * cancel it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import unnamed.ApiClient
import unnamed.DensityUtils
import unnamed.Disposable
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.ToastUtils

class IssueListFragment : BaseFragment() {

    companion object Companion {
        /**
         * The id travels in the arguments under the "id" key, so it is restored when the system
         * recreates the fragment.
         */
        fun newInstance(id: String): Fragment {
            val arguments = Bundle()
            arguments.putString("id", id)
            val issueListFragment = IssueListFragment()
            issueListFragment.arguments = arguments
            return issueListFragment
        }
    }


    private var issueId = ""
    var issues: List<TagTitleBean.Data> = ArrayList()
    private lateinit var activity: IssueActivity
    /**
     * Keeps setUserVisibleHint, which can be called before onCreate, from starting a load too
     * early.
     */
    private var isCreated = false
    private var issueListRequest: Disposable? = null


    private fun loadIssueList() {
        // Cancelling the previous subscription first means only the latest request's result can
        // replace the adapter.
        issueListRequest?.dispose()
        // onErrorReturn turns a failed call into a default TagTitleBean, so failures flow into
        // doOnNext and its code check instead of ending the stream.
        issueListRequest = ApiClient.getApi().getIssueList(issueId).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread()).onErrorReturn { TagTitleBean() }.doOnNext { tagTitleBean ->
                dismissLoadingDialog()
                tagTitleBean?.let {
                    if (tagTitleBean.code == 1) {
                        // A successful code with a null or empty list is treated as a failure and
                        // leaves the current adapter in place.
                        if (tagTitleBean.data != null && tagTitleBean.data.size > 0) {
                            issues = tagTitleBean.data
                            val adapter = IssueAdapter(this@IssueListFragment, issues)
                            val fragmentIssueListRv = requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv)
                            fragmentIssueListRv.adapter = adapter
                        } else {
                            ToastUtils.show("获取问题列表失败!")

                        }
                    } else {
                        ToastUtils.show( tagTitleBean.msg)
                    }
                }?:
                run {
                    ToastUtils.show(  "服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show(  "服务异常!")
            }.subscribe()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            // onAttach runs before onCreate and onViewCreated, so issueId is set before any load
            // can start.
            issueId = it.getString("id").toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCreated = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.example.yinleme.ysds.R.layout.fragment_issue_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a pending result from calling requireView after the view is gone.
        issueListRequest?.dispose()
        issueListRequest = null
        issues = ArrayList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }

    override fun onResume() {
        super.onResume()
        // The dialog is dismissed in loadIssueList's handlers once a result or an error arrives.
        showLoadingDialog()
        loadIssueList()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = requireActivity() as IssueActivity
        val fragmentIssueListRv = requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv)
        fragmentIssueListRv.layoutManager = LinearLayoutManager(requireActivity())
        //创建并设置分割线
        val sizeDivider = DensityUtils.dp2px(3f)
        val bgColor = ContextCompat.getColor(activity.applicationContext, com.example.yinleme.ysds.R.color.theme_bg)
        val divider = MyRecyclerViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, sizeDivider, bgColor)
        val fragmentIssueListRv1 = requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv)
        fragmentIssueListRv1.addItemDecoration(divider)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isCreated && issueId.length > 0) {
            showLoadingDialog()
            loadIssueList()

        }
    }
}
