// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_files (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.fragment_files

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

val Fragment.layout_status_height: View get() = requireView().findViewById(R.id.layout_status_height)
val Fragment.fragment_files_path: TextView get() = requireView().findViewById(R.id.fragment_files_path)
val Fragment.fragment_files_list_layout: LinearLayout get() = requireView().findViewById(R.id.fragment_files_list_layout)
val Fragment.fragment_files_refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.fragment_files_refreshLayout)
val Fragment.fragment_files_rv1: RecyclerView get() = requireView().findViewById(R.id.fragment_files_rv1)
val Fragment.fragment_files_nofile_layout: LinearLayout get() = requireView().findViewById(R.id.fragment_files_nofile_layout)
val Fragment.fragment_files_nofile_image: ImageView get() = requireView().findViewById(R.id.fragment_files_nofile_image)
val Fragment.fragment_files_hint_text: TextView get() = requireView().findViewById(R.id.fragment_files_hint_text)
val Fragment.fragment_files_login: TextView get() = requireView().findViewById(R.id.fragment_files_login)
val Fragment.fragment_files_ad: FrameLayout get() = requireView().findViewById(R.id.fragment_files_ad)
