/*
 * Base for ad managers. A region-specific, ordered id map is built once at construction, and
 * loadAd starts a fresh chain pass unless one is pending. showAd leaves a bitmap snapshot in the
 * previous ad parent before showing into the new one. The isShown flag, set by loadAd and cleared
 * by onResume and by the N and m callbacks, gates the next load.
 */
package ads

import adkeys.FallbackAdKey
import adkeys.PrimaryAdKey
import adlog.AdLogger
import adtype.PairKey
import analytics.AdEvents
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.ImageView
import androidx.datastore.preferences.protobuf.j1_2
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.R
import com.google.common.collect.t1_2
import flags.DebugFlags
import strings.StringDecoder
import java.lang.ref.WeakReference

/**
 * buildAdIds runs as the superclass constructor argument, before this class's init block assigns
 * callback.
 */
abstract class AdManagerBase : AdChainManager(buildAdIds(AppContextHolder.application)) {

    abstract fun requestAd(context: Context)

    private var isShown = false

    val holderTag = StringDecoder.decode("", "")

    /**
     * Any later setCallback on the manager replaces this object, and its logging and reload then
     * stop.
     */
    init {
        // 上报加载/展示结果，加载结束后允许再次加载
        callback = object : androidx.work.j_2() {
            override fun M() {
                AdEvents.tracker?.logShow(getAdKey(), true) {}
            }

            // Clears the pending flag, then lets the subclass react through requestAd when a
            // context is given.
            override fun N(context: Context?) {
                isShown = false
                if (context != null) {
                    requestAd(context)
                }
                AdEvents.tracker?.logLoad(getAdKey(), true) {}
            }

            override fun O(z: Boolean) {
                if (!z) {
                    AdEvents.tracker?.logShow(getAdKey(), false) {}
                }
            }

            // Reached from tryNextAd once every entry is exhausted, since AdChainCallback does not
            // forward m; the pass is logged as a failed load and loadAd may start again.
            override fun m(s: String?) {
                isShown = false
                AdEvents.tracker?.logLoad(getAdKey(), false) {}
            }
        }
    }

    companion object {
        private fun buildAdIds(context: Application): LinkedHashMap<PairKey, String> {
            // When t1_2.b(context) is true the map is empty, so loadAd goes straight to
            // tryNextAd's exhausted branch and m logs a failed load.
            if (t1_2.b(context)) {
                return LinkedHashMap()
            }
            when (j1_2.g(context)) {
                "" -> DebugFlags.region = ""
                "" -> DebugFlags.region = ""
                "" -> DebugFlags.region = ""
                else -> DebugFlags.region = ""
            }
            // The region code picks one of four id sets. Each passes a string plus three primary
            // and three fallback keys to createIdMap, whose insertion order becomes the try order.
            return when (j1_2.g(context)) {
                "IN" -> AdLogger.createIdMap(
                    context,
                    "",
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey("")
                )

                "KR" -> AdLogger.createIdMap(
                    context,
                    "",
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey("")
                )

                "US" -> AdLogger.createIdMap(
                    context,
                    "",
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey("")
                )

                else -> AdLogger.createIdMap(
                    context,
                    "",
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    PrimaryAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey(""),
                    FallbackAdKey("")
                )
            }
        }
    }

    final override fun onResume(activity: Context) {
        isShown = false
        delegate?.onResume(activity)
    }

    final override fun showAd(activity: Activity, parent: ViewGroup) {
        try {
            val oldParent = AdViewCache.parentRef?.get()
            val oldHeight = oldParent?.height ?: 0
            val width = oldParent?.width ?: 0

            // Example: a previous parent measuring 320 by 50 gets a 320x50 RGB_565 bitmap of its
            // current drawing, and an ImageView of that size replaces its children. A parent that
            // was never laid out, or was already collected, is skipped.
            if (oldHeight > 0 && width > 0) {
                val bitmap = Bitmap.createBitmap(
                    oldParent?.width ?: 0,
                    oldParent?.height ?: 0,
                    Bitmap.Config.RGB_565
                )
                val canvas = Canvas(bitmap)
                oldParent?.draw(canvas)

                if (bitmap != null) {
                    oldParent?.removeAllViews()

                    val imageView = ImageView(activity)
                    imageView.setImageBitmap(bitmap)
                    imageView.id = R.id.m_ad_img_holder_view
                    imageView.setTag(R.id.m_ad_img_holder_view_tag, holderTag)
                    oldParent?.addView(
                        imageView,
                        ViewGroup.LayoutParams(width, oldHeight)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even when the snapshot throws, so the next showAd snapshots this parent. The
            // weak reference keeps the cache from holding the view alive.
            AdViewCache.parentRef = WeakReference(parent)
        }
        delegate?.showAd(activity, parent)
    }

    final override fun loadAd(activity: Activity) {
        if (isShown) {
            return                                    // 正在加载中，不再重复加载
        }

        isShown = true
        tryNextAd(activity, adIds.entries.iterator()) // 按优先级开始加载广告链
    }
}
