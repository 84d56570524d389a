@file:JvmName("Toasts")

package unnamed

/** `"text".toast()` shows a short toast, `"text".longToast()` a long one (see [ToastUtils]). */
fun String?.toast() = ToastUtils.show(this)

fun String?.longToast() = ToastUtils.showLong(this)
