package providerimpl

import android.app.Activity
import bravevel.mp3cutter.musiceditor.activity.PolicyActivity

class AppProviderImpl {
    /** Nothing to get ready: the policy pages are local screens. */
    fun prepare() {}

    fun openPrivacyPolicy(activity: Activity) = PolicyActivity.start(activity, PolicyActivity.TYPE_PRIVACY)

    fun openTermsOfService(activity: Activity) = PolicyActivity.start(activity, PolicyActivity.TYPE_TERMS)
}
