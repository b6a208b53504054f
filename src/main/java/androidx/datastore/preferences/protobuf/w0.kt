package androidx.datastore.preferences.protobuf

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The app's pro flag (kept under this name by the callers). It stays off until a completed
 * purchase, or a test's own call, sets [pro].
 */
object w0 {
    @Volatile
    @JvmStatic
    var pro: Boolean = false

    /** Pro: lifts the merge and pick limits. */
    @JvmStatic
    fun i(): Boolean = pro

    /** Premium: hides the ads. */
    @JvmStatic
    fun j(): Boolean = pro

    /** Opens the billing page, telling it which screen sent the user. */
    @JvmStatic
    fun k(context: Context, from: String) {
        val intent = Intent().setClassName(context, "dev.editor.billing.activity.BillingActivity")
        intent.putExtra("from", from)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
