// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_order_record (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.activity_order_record

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R

val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
val Activity.activity_order_record_back: ImageView get() = findViewById(R.id.activity_order_record_back)
val Activity.activity_order_record_head: ImageView get() = findViewById(R.id.activity_order_record_head)
val Activity.activity_order_record_id: TextView get() = findViewById(R.id.activity_order_record_id)
val Activity.activity_order_record_vip: TextView get() = findViewById(R.id.activity_order_record_vip)
val Activity.activity_order_record_openvip: TextView get() = findViewById(R.id.activity_order_record_openvip)
val Activity.activity_order_record_open: LinearLayout get() = findViewById(R.id.activity_order_record_open)
val Activity.activity_order_record_open_txt: TextView get() = findViewById(R.id.activity_order_record_open_txt)
val Activity.activity_order_record_number: TextView get() = findViewById(R.id.activity_order_record_number)
val Activity.activity_order_record_list: LinearLayout get() = findViewById(R.id.activity_order_record_list)
val Activity.activity_order_record_rv: RecyclerView get() = findViewById(R.id.activity_order_record_rv)
val Activity.activity_order_record_null: LinearLayout get() = findViewById(R.id.activity_order_record_null)
