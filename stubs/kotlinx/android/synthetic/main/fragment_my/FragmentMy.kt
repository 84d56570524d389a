// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_my (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.fragment_my

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.yinleme.ysds.R

/**
 * Every property here reads through requireView() and calls findViewById each time. That throws
 * IllegalStateException while the fragment has no view, before onCreateView returns or after
 * onDestroyView. The plugin's fragment properties instead read getView() through a per-fragment
 * view cache, which it clears in onDestroyView. With no view they give null rather than throwing.
 */
val Fragment.layout_status_height: View get() = requireView().findViewById(R.id.layout_status_height)
val Fragment.fragment_head_layout: LinearLayout get() = requireView().findViewById(R.id.fragment_head_layout)
val Fragment.fragment_my_head_layout_old1: LinearLayout get() = requireView().findViewById(R.id.fragment_my_head_layout_old1)
val Fragment.fragment_my_head: ImageView get() = requireView().findViewById(R.id.fragment_my_head)
val Fragment.fragment_my_name: TextView get() = requireView().findViewById(R.id.fragment_my_name)
val Fragment.fragment_my_time: TextView get() = requireView().findViewById(R.id.fragment_my_time)
val Fragment.fragment_my_cishu: TextView get() = requireView().findViewById(R.id.fragment_my_cishu)
val Fragment.fragment_my_vip_tag: TextView get() = requireView().findViewById(R.id.fragment_my_vip_tag)
val Fragment.fragment_my_vip: LinearLayout get() = requireView().findViewById(R.id.fragment_my_vip)
val Fragment.fragment_my_vip_text: TextView get() = requireView().findViewById(R.id.fragment_my_vip_text)
val Fragment.fragment_head_layout1: LinearLayout get() = requireView().findViewById(R.id.fragment_head_layout1)
val Fragment.fragment_my_head_layout1: LinearLayout get() = requireView().findViewById(R.id.fragment_my_head_layout1)
val Fragment.fragment_my_head1: ImageView get() = requireView().findViewById(R.id.fragment_my_head1)
val Fragment.fragment_my_name1: TextView get() = requireView().findViewById(R.id.fragment_my_name1)
val Fragment.fragment_my_time1: TextView get() = requireView().findViewById(R.id.fragment_my_time1)
val Fragment.fragment_my_cishu1: TextView get() = requireView().findViewById(R.id.fragment_my_cishu1)
val Fragment.fragment_my_vip_tag1: TextView get() = requireView().findViewById(R.id.fragment_my_vip_tag1)
val Fragment.fragment_my_vip1: LinearLayout get() = requireView().findViewById(R.id.fragment_my_vip1)
val Fragment.fragment_my_vip1_1: TextView get() = requireView().findViewById(R.id.fragment_my_vip1_1)
val Fragment.fragment_my_version: TextView get() = requireView().findViewById(R.id.fragment_my_version)
val Fragment.fragment_my_ad: FrameLayout get() = requireView().findViewById(R.id.fragment_my_ad)
val Fragment.fragment_my_bottom_select_layout1: LinearLayout get() = requireView().findViewById(R.id.fragment_my_bottom_select_layout1)
val Fragment.fragment_my_guanyu: TextView get() = requireView().findViewById(R.id.fragment_my_guanyu)
val Fragment.fragment_my_yinsi: TextView get() = requireView().findViewById(R.id.fragment_my_yinsi)
val Fragment.fragment_my_xieyi: TextView get() = requireView().findViewById(R.id.fragment_my_xieyi)
val Fragment.fragment_my_kefu: TextView get() = requireView().findViewById(R.id.fragment_my_kefu)
val Fragment.fragment_my_bottom_select_layout2: LinearLayout get() = requireView().findViewById(R.id.fragment_my_bottom_select_layout2)
val Fragment.fragment_my_guanyu1: TextView get() = requireView().findViewById(R.id.fragment_my_guanyu1)
val Fragment.fragment_my_yinsi1: TextView get() = requireView().findViewById(R.id.fragment_my_yinsi1)
val Fragment.fragment_my_xieyi1: TextView get() = requireView().findViewById(R.id.fragment_my_xieyi1)
val Fragment.fragment_my_kefu1: TextView get() = requireView().findViewById(R.id.fragment_my_kefu1)
val Fragment.fragment_my_bottom_select_layout3: LinearLayout get() = requireView().findViewById(R.id.fragment_my_bottom_select_layout3)
val Fragment.fragment_my_guanyu3: TextView get() = requireView().findViewById(R.id.fragment_my_guanyu3)
val Fragment.fragment_my_yinsi3: TextView get() = requireView().findViewById(R.id.fragment_my_yinsi3)
val Fragment.fragment_my_xieyi3: TextView get() = requireView().findViewById(R.id.fragment_my_xieyi3)
val Fragment.fragment_my_kefu3: TextView get() = requireView().findViewById(R.id.fragment_my_kefu3)
val Fragment.fragment_my_wenjian3: TextView get() = requireView().findViewById(R.id.fragment_my_wenjian3)
val Fragment.fragment_my_dingdan: TextView get() = requireView().findViewById(R.id.fragment_my_dingdan)
val Fragment.fragment_my_chehui: TextView get() = requireView().findViewById(R.id.fragment_my_chehui)
