package androidx.datastore.preferences.protobuf

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/** The user's country (kept under this name by the callers). */
object j1_2 {
    /** Upper-case ISO country code: from the SIM, else from the locale. */
    @JvmStatic
    fun g(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val sim = try { tm?.simCountryIso } catch (e: Exception) { null }
        val country = if (!sim.isNullOrEmpty()) sim else Locale.getDefault().country
        return country.uppercase(Locale.ROOT)
    }
}
