// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_pdf_merge (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.activity_pdf_merge

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R

val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
val Activity.activity_pdf_merge_back: ImageView get() = findViewById(R.id.activity_pdf_merge_back)
val Activity.activity_pdf_merge_rv: RecyclerView get() = findViewById(R.id.activity_pdf_merge_rv)
val Activity.activity_pdf_merge_name: EditText get() = findViewById(R.id.activity_pdf_merge_name)
val Activity.activity_pdf_merge_query: ImageView get() = findViewById(R.id.activity_pdf_merge_query)
val Activity.activity_pdf_merge_start_zhuanhuan: TextView get() = findViewById(R.id.activity_pdf_merge_start_zhuanhuan)
