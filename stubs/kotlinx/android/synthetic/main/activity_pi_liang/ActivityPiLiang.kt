// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_pi_liang (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.activity_pi_liang

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R

val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
val Activity.activity_piliang_title: TextView get() = findViewById(R.id.activity_piliang_title)
val Activity.activity_piliang_back: ImageView get() = findViewById(R.id.activity_piliang_back)
val Activity.activity_piliang_file: LinearLayout get() = findViewById(R.id.activity_piliang_file)
val Activity.activity_piliang_time: TextView get() = findViewById(R.id.activity_piliang_time)
val Activity.activity_piliang_number: TextView get() = findViewById(R.id.activity_piliang_number)
val Activity.activity_piliang_progressbar: ProgressBar get() = findViewById(R.id.activity_piliang_progressbar)
val Activity.activity_piliang_rv: RecyclerView get() = findViewById(R.id.activity_piliang_rv)
