// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_find_video (a Gradle-only compiler plugin,
// removed in Kotlin 1.8): one property per id that the app's code uses, looking the view up by its id.
package kotlinx.android.synthetic.main.activity_find_video

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R

/**
 * These properties call findViewById on every read. The Kotlin Android Extensions plugin instead
 * keeps each view it has found in a per-activity map and reuses it until _$_clearFindViewByIdCache
 * is called.
 */
val Activity.layout_status_height: View get() = findViewById(R.id.layout_status_height)
val Activity.activity_find_video_title: TextView get() = findViewById(R.id.activity_find_video_title)
val Activity.activity_find_video_back: ImageView get() = findViewById(R.id.activity_find_video_back)
val Activity.activity_find_video_rv: RecyclerView get() = findViewById(R.id.activity_find_video_rv)
val Activity.activity_find_video_no_file: LinearLayout get() = findViewById(R.id.activity_find_video_no_file)
val Activity.activity_find_video_nopermission: LinearLayout get() = findViewById(R.id.activity_find_video_nopermission)
val Activity.activity_find_video_packName: TextView get() = findViewById(R.id.activity_find_video_packName)
val Activity.activity_find_video_setting: TextView get() = findViewById(R.id.activity_find_video_setting)
val Activity.activity_find_video_seek_layout: LinearLayout get() = findViewById(R.id.activity_find_video_seek_layout)
val Activity.activity_find_video_edit: EditText get() = findViewById(R.id.activity_find_video_edit)
val Activity.activity_find_video_seek: ImageView get() = findViewById(R.id.activity_find_video_seek)
val Activity.activity_find_video_radiogroup: RadioGroup get() = findViewById(R.id.activity_find_video_radiogroup)
val Activity.activity_find_video_all: RadioButton get() = findViewById(R.id.activity_find_video_all)
val Activity.activity_find_video_qq: RadioButton get() = findViewById(R.id.activity_find_video_qq)
val Activity.activity_find_video_weixin: RadioButton get() = findViewById(R.id.activity_find_video_weixin)
val Activity.activity_find_video_qiwei: RadioButton get() = findViewById(R.id.activity_find_video_qiwei)
val Activity.activity_find_video_xiangce: RadioButton get() = findViewById(R.id.activity_find_video_xiangce)
val Activity.activity_find_video_number: TextView get() = findViewById(R.id.activity_find_video_number)
val Activity.activity_find_video_hint: TextView get() = findViewById(R.id.activity_find_video_hint)
val Activity.activity_find_video_all_merge: LinearLayout get() = findViewById(R.id.activity_find_video_all_merge)
val Activity.activity_find_video_all_number: TextView get() = findViewById(R.id.activity_find_video_all_number)
val Activity.activity_find_video_yizhuan: LinearLayout get() = findViewById(R.id.activity_find_video_yizhuan)
val Activity.activity_find_video_yizhuannumber: TextView get() = findViewById(R.id.activity_find_video_yizhuannumber)
