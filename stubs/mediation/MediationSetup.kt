// Stand-in for the mediation networks' SDK setup (AppLovin, InMobi, Vungle… not served here): nothing to set up.
package mediation

import android.app.Activity

object MediationSetup {
    fun init(activity: Activity) {}
}
