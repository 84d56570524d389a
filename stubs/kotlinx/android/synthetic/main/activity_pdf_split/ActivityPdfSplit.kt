// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_pdf_split (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.activity_pdf_split

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R

val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
val Activity.activity_pdf_split_back: ImageView get() = findViewById(R.id.activity_pdf_split_back)
val Activity.activity_pdf_split_title: TextView get() = findViewById(R.id.activity_pdf_split_title)
val Activity.activity_pdf_split_name: TextView get() = findViewById(R.id.activity_pdf_split_name)
val Activity.activity_pdf_split_size: TextView get() = findViewById(R.id.activity_pdf_split_size)
val Activity.activity_pdf_split_image: ImageView get() = findViewById(R.id.activity_pdf_split_image)
val Activity.activity_pdf_split_rv: RecyclerView get() = findViewById(R.id.activity_pdf_split_rv)
val Activity.activity_pdf_split_top_radiogro: RadioGroup get() = findViewById(R.id.activity_pdf_split_top_radiogro)
val Activity.activity_pdf_split_bottom_radiogro: RadioGroup get() = findViewById(R.id.activity_pdf_split_bottom_radiogro)
val Activity.activity_pdf_split_yemaedit: EditText get() = findViewById(R.id.activity_pdf_split_yemaedit)
val Activity.activity_pdf_split_ok: TextView get() = findViewById(R.id.activity_pdf_split_ok)
val Activity.activity_pdf_split_hint: TextView get() = findViewById(R.id.activity_pdf_split_hint)
val Activity.activity_pdf_split_redown: TextView get() = findViewById(R.id.activity_pdf_split_redown)
