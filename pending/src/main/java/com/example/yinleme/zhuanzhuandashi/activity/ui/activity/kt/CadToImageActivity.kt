package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_geshi_rv
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

import kotlin.jvm.internal.Ref

class CadToImageActivity : BaseActivity() {

    /**
     * Opens the VIP purchase screen from this activity.
     */
    class OpenVipClickListener(private val activity: CadToImageActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(activity, OpenVipActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * The loading dialog is shown before the request starts, so the user sees progress while the
     * address is fetched again.
     */
    class RefreshClickListener(private val activity: CadToImageActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.showLoadingDialog()
            activity.requestServiceAddress()
        }
    }

    /**
     * Adapter for the output formats. Picking one sets the activity's dataFormat and replaces the
     * version list shown by activity.adapter.
     */
    class GuGeFormatAdapter(
        private val shuchuList: Ref.ObjectRef<List<GuGeTypeBean>>,
        private val activity: CadToImageActivity,
        private val banbenList1: Ref.ObjectRef<List<GuGeTypeBean>>,
        private val banbenList2: Ref.ObjectRef<List<GuGeTypeBean>>
    ) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, shuchuList.element) {

        /**
         * Posted to the format RecyclerView so the refresh runs after the layout pass in progress.
         */
        class NotifyAdapterRunnable(private val ref: Ref.ObjectRef<GuGeFormatAdapter>) : Runnable {
            override fun run() {
                ref.element.notifyDataSetChanged()
            }
        }

        class NotifyAdapterLaterRunnable(private val ref: Ref.ObjectRef<GuGeFormatAdapter>) : Runnable {
            override fun run() {
                ref.element.notifyDataSetChanged()
            }
        }

        override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
            helper?.setText(R.id.item_guge_list_text, item?.name)

            val radioButton =
                helper?.getView<RadioButton>(R.id.item_guge_list_check)

            // `!!` throws if the bound item is null. Beans without a selection flag must not reach
            // this adapter.
            radioButton?.isChecked = item?.isCheck!!

            radioButton?.setOnCheckedChangeListener { v,isChecked ->
                if (v.isPressed) {
                    if (isChecked){
                        activity.dataFormat = item?.code!!
                        for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                            // Selection is single-choice. Only the row at the tapped layout
                            // position stays checked, and every other entry in the list is
                            // cleared.
                            mBean.isCheck = index == helper?.layoutPosition
                        }
                        // The adapter is wrapped in a holder so the posted runnable can reach it
                        // when it runs after the current layout pass.
                        val ref = Ref.ObjectRef<GuGeFormatAdapter>()
                        ref.element = this
                        // Refreshing during a layout pass is not allowed, so defer it
                        if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)
                                ?.isComputingLayout!!
                        ) {
                            activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)
                                ?.post(NotifyAdapterRunnable(ref))
                        } else {
                            ref.element.notifyDataSetChanged()
                        }
                        // A "dwg" format takes its versions from banbenList1, and every other
                        // format takes them from banbenList2. Either way the version is reset to
                        // "0" so a choice made for the previous format is not kept.
                        if (activity.dataFormat == "dwg") {
                            activity.dataVersion = "0"
                            activity.items = activity.markFirstChecked(banbenList1.element)
                            activity.adapter?.setNewData(activity.items)
                        } else {
                            activity.dataVersion = "0"
                            activity.items = activity.markFirstChecked(banbenList2.element)
                            activity.adapter?.setNewData(activity.items)
                        }
                    }
                }
            }
            helper?.itemView?.setOnClickListener {
                // Tapping the row that is already checked returns early. There is no refresh, and
                // the chosen version is not reset.
                if (item!!.isCheck) {
                    return@setOnClickListener
                }
                activity.dataFormat = item.code!!
                for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                    mBean.isCheck = index == helper.layoutPosition
                }
                val ref = Ref.ObjectRef<GuGeFormatAdapter>()
                ref.element = this
                // Refreshing during a layout pass is not allowed, so defer it
                if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                    activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.post(NotifyAdapterLaterRunnable(ref))
                } else {
                    ref.element.notifyDataSetChanged()
                }
                if (activity.dataFormat == "dwg") {
                    activity.dataVersion = "0"
                    activity.items = activity.markFirstChecked(banbenList1.element)
                    activity.adapter?.setNewData(activity.items)
                } else {
                    activity.dataVersion = "0"
                    activity.items = activity.markFirstChecked(banbenList2.element)
                    activity.adapter?.setNewData(activity.items)
                }
            }
        }
    }

    /**
     * Refreshes the version adapter once it runs on the view's queue.
     */
    class GuGeVersionNotifyRunnable(private val ref: Ref.ObjectRef<GuGeVersionAdapter>) : Runnable {
        override fun run() {
            ref.element.notifyDataSetChanged()
        }
    }

        class GuGeVersionNotifyLaterRunnable(private val ref: Ref.ObjectRef<GuGeVersionAdapter>) : Runnable {
            override fun run() {
                ref.element.notifyDataSetChanged()
            }
        }






    /**
     * Refreshes the simple adapter once it runs on the view's queue.
     */
    class GuGeSimpleNotifyRunnable(private val ref: Ref.ObjectRef<GuGeSimpleAdapter>) : Runnable {
            override fun run() {
                ref.element.notifyDataSetChanged()
            }
        }

    class GuGeSimpleNotifyLaterRunnable(private val ref: Ref.ObjectRef<GuGeSimpleAdapter>) : Runnable {
        override fun run() {
            ref.element.notifyDataSetChanged()
        }
    }


        /**
         * Same single-choice selection as GuGeFormatAdapter. It sets dataFormat but leaves the
         * version list and dataVersion unchanged.
         */
        class GuGeAdapter(
            private val shuchuList: Ref.ObjectRef<List<GuGeTypeBean>>,
            private val activity: CadToImageActivity
                ) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, shuchuList.element) {

            class NotifyAdapterRunnable(private val ref: Ref.ObjectRef<GuGeAdapter>) : Runnable {
                override fun run() {
                    ref.element.notifyDataSetChanged()
                }
            }

            class NotifyAdapterLaterRunnable(private val ref: Ref.ObjectRef<GuGeAdapter>) : Runnable {
                override fun run() {
                    ref.element.notifyDataSetChanged()
                }
            }

            override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
                helper?.setText(R.id.item_guge_list_text,item?.name)

                val radioButton = helper?.getView<RadioButton>(R.id.item_guge_list_check)

                radioButton?.isChecked = item?.isCheck!!
                radioButton?.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        if (isChecked){
                            activity.dataFormat = item?.code!!
                            for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                                mBean.isCheck = index == helper?.layoutPosition
                            }
                            val ref = Ref.ObjectRef<GuGeAdapter>()
                            ref.element = this
                            // Refreshing during a layout pass is not allowed, so defer it
                            if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                                activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.post(NotifyAdapterRunnable(ref))
                            } else {
                                ref.element.notifyDataSetChanged()
                            }

                        }
                    }
                }
                helper?.itemView?.setOnClickListener {
                    if (item!!.isCheck) {
                        return@setOnClickListener
                    }
                    // item was already asserted non-null above, so the smart cast lets code be
                    // read directly.
                    activity.dataFormat = item.code!!
                    for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                        mBean.isCheck = index == helper.layoutPosition
                    }
                    val ref = Ref.ObjectRef<GuGeAdapter>()
                    ref.element = this
                    // Refreshing during a layout pass is not allowed, so defer it
                    if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                        activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.post(NotifyAdapterLaterRunnable(ref))
                    }else{
                        ref.element.notifyDataSetChanged()
                    }
                }
            }
        }

    /**
     * Turns a failed request into an empty bean, so the stream emits a value instead of an error.
     */
    object ServiceAddressErrorMapper : (Throwable) -> ServiceAddressBean {
        override fun invoke(it: Throwable) = ServiceAddressBean()
    }

    object ServiceAddressDefaultMapper : (Throwable) -> ServiceAddressBean {
        override fun invoke(it: Throwable) = ServiceAddressBean()
    }

    object MyBeanErrorMapper : (Throwable) -> MyBean {
        override fun invoke(it: Throwable): MyBean {
            return MyBean().also { myBean ->
                if (it.toString().contains("401")) {
                    myBean.code = 401
                }
            }
        }
    }

    /**
     * A failed count request becomes an empty FileCountBean rather than an error.
     */
    object FileCountDefaultMapper : (Throwable) -> FileCountBean {
        override fun invoke(it: Throwable) = FileCountBean()
    }

    object FileCountFallbackMapper : (Throwable) -> FileCountBean {
        override fun invoke(it: Throwable) = FileCountBean()
    }

}
