package f0

import android.content.Context
import androidx.core.content.ContextCompat

/** ContextCompat under its shrunk name. */
object a_2 {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
