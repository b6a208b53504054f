/*
 * Uses lifecycle callbacks registered on the application to swap each activity's content view for
 * the view a decorator returns. A weak per-activity flag makes sure each activity is handled only
 * once.
 */
package contentview

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import java.util.WeakHashMap

/**
 * Hands each activity's content view, once it is set (at the activity's first resume), to a
 * [Decorator], and puts the view the decorator gives back in its place.
 */
object ContentViewWrapper {
    interface Decorator {
        fun decorate(contentView: android.view.View?, activity: Activity): android.view.View?
    }

    fun register(application: Application, decorator: Decorator) {
        application.registerActivityLifecycleCallbacks(Callbacks(decorator))
    }

    private class Callbacks(private val decorator: Decorator) : Application.ActivityLifecycleCallbacks {
        /**
         * Weak keys let finished activities be garbage collected. Without this map, every resume
         * would wrap the view again.
         */
        private val done = WeakHashMap<Activity, Boolean>()

        override fun onActivityResumed(activity: Activity) {
            // put returns the previous value, so a non-null result means this activity was already
            // handled.
            if (done.put(activity, true) != null) return
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            // If the content frame has no child yet, nothing is wrapped, but the activity is
            // already marked as done and is not tried again.
            val view = content.getChildAt(0) ?: return
            // The view is detached before decorate is called, so the decorator can add it to a
            // parent of its own; a view can have only one parent.
            content.removeView(view)
            // When the decorator returns null, the original view is put back.
            content.addView(decorator.decorate(view, activity) ?: view)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
