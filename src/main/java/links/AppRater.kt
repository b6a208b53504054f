package links

import android.content.Context
import bravevel.mp3cutter.musiceditor.activity.PolicyActivity

/** Opens the privacy policy or the terms on the policy screen. */
object AppRater {

    fun openPrivacy(context: Context?) {
        context ?: return
        PolicyActivity.start(context, PolicyActivity.TYPE_PRIVACY)
    }

    fun openTerms(context: Context?) {
        context ?: return
        PolicyActivity.start(context, PolicyActivity.TYPE_TERMS)
    }
}
