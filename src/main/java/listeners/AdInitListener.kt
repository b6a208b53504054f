/*
 * Runs a callback once the ad SDK finishes initializing.
 */
package listeners

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdInitListener(private val callback: () -> Unit) : OnInitializationCompleteListener {
    /**
     * The status is not checked, so the callback runs whatever the adapters report.
     */
    override fun onInitializationComplete(status: InitializationStatus) {
        callback()
    }
}
