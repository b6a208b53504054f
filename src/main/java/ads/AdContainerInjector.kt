/*
 * Wraps an activity's content view in an inflated layout that adds a bottom ad container, and
 * hands that container to a BottomAdLifecycleObserver bound to the activity lifecycle. Excluded
 * activity types get their content back unchanged, as does any activity when w0.j() returns true.
 */
package ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.datastore.preferences.protobuf.w0
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.activity.FeedbackActivity
import bravevel.mp3cutter.musiceditor.activity.PolicyActivity
import bravevel.mp3cutter.musiceditor.activity.SplashActivity
import bravevel.mp3cutter.musiceditor.ad.bottom.BottomAdLifecycleObserver
import bravevel.mp3cutter.musiceditor.ad.full.billing.BillingAdLoadingActivity
import contentview.ContentViewWrapper
import dev.editor.billing.activity.BillingActivity
import strings.StringDecoder
import views.ViewFinder

/**
 * 用于在 Activity 中动态注入广告容器（底部 Banner）。
 */
class AdContainerInjector : ContentViewWrapper.Decorator {

    override fun decorate(contentView: View?, activity: Activity): View? {
        // 不显示广告的特定页面
        when (activity) {
            is SplashActivity,
            is FeedbackActivity,
            is FAQActivity,
            is PolicyActivity,
            is BillingActivity,
            is BillingAdLoadingActivity -> return contentView
        }

        // 如果全局不允许显示广告
        if (w0.j()) {
            return contentView
        }

        // 加载广告容器布局
        val wrappedView = activity.layoutInflater.inflate(
            R.layout.delegate_contentview_wrapper,
            activity.findViewById(android.R.id.content),
            false
        )

        // A missing container id fails at once with a NullPointerException naming the resource,
        // rather than leaving the ad or the content without a parent.
        val adContainer = ViewFinder.findChild(R.id.ad_container, wrappedView) as FrameLayout?
            ?: throw NullPointerException(
                StringDecoder.decode("", "") + wrappedView.resources.getResourceName(R.id.ad_container)
            )

        val contentContainer = ViewFinder.findChild(R.id.delegate_container, wrappedView) as FrameLayout?
            ?: throw NullPointerException(
                StringDecoder.decode("", "") + wrappedView.resources.getResourceName(R.id.delegate_container)
            )

        val linearLayout = wrappedView as LinearLayout

        contentContainer.addView(
            contentView,
        )

        (activity as? androidx.appcompat.app.AppCompatActivity)?.lifecycle?.addObserver(BottomAdLifecycleObserver(activity, adContainer))

        return linearLayout
    }
}
