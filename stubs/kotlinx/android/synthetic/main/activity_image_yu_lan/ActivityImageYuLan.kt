// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_image_yu_lan (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.activity_image_yu_lan

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R

val Activity.activity_image_yulan_back: ImageView get() = findViewById(R.id.activity_image_yulan_back)
val Activity.activity_image_yulan_rv: RecyclerView get() = findViewById(R.id.activity_image_yulan_rv)
val Activity.activity_image_yulan_quanxuan: TextView get() = findViewById(R.id.activity_image_yulan_quanxuan)
val Activity.activity_image_yulan_daochu: TextView get() = findViewById(R.id.activity_image_yulan_daochu)
val Activity.activity_image_yulan_hint: View get() = findViewById(R.id.activity_image_yulan_hint)
val Activity.activity_image_yulan_yulan: LinearLayout get() = findViewById(R.id.activity_image_yulan_yulan)
