package ads

import android.app.Activity
import android.view.ViewGroup

/** A screen's banner slot: the activity and the container the ad goes into. */
class AdBanner(val activity: Activity, val parent: ViewGroup)
