/*
 * Mirrors seek bar progress into a shared Ref and a TextView label.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.SeekBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class SeekBarProgressListener(
    val ref: Ref.ObjectRef<Any?>,
    val view: TextView
) :SeekBar.OnSeekBarChangeListener{

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The Ref receives the progress as a String, such as "42", and the label shows "42%".
        // Changes made by the user and changes made in code both update it.
        ref.element = (progress.toString())
        view.setText(ref.element.toString() + "%")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

}
