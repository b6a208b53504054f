/*
 * Ad task that shows the shared DefaultAdSource result inside the given container and passes
 * whether it was shown to onLoaded.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import bravevel.mp3cutter.musiceditor.activity.LanguageActivity.AdHost

import tasks.AdTask

class BannerAdView(
    host: AdHost,
    val activity: Activity,
    container: FrameLayout,
    val showCloseButton: Boolean
) : AdTask(host) {

    val adSource: AdSource = DefaultAdSource
    val container: ViewGroup = container

    override fun load(context: Context) {
        super.load(context)
        val result = adSource.adResult
        // A null adResult becomes false, so onLoaded still gets a value when nothing has been
        // loaded.
        val r = result?.show(activity, container, showCloseButton) ?: false
        onLoaded(r)
    }
}
