/*
 * Runs an ordered fallback chain of ad units. tryNextAd wraps the next id in a native or banner
 * delegate, starts loading, and attaches an AdChainCallback holding the same iterator, so each m
 * from an adapter moves one entry on. The current delegate backs showing and readiness.
 */
package ads

import adtype.PairKey
import adunits.BannerAdUnit
import adunits.NativeAdUnit
import android.app.Activity
import android.text.TextUtils
import android.view.View
import strings.StringDecoder

/**
 * 广告链条管理器。
 * 职责：
 *  - 按 adIds 顺序尝试加载（失败自动切换到下一项）；
 *  - 将当前尝试的底层适配器作为 delegate 暴露给外部使用（展示、加载等）；
 *  - 通过 AdChainCallback 把事件向外冒泡给业务回调。
 */
abstract class AdChainManager(
    ids: LinkedHashMap<PairKey, String>,
) : AdDelegate {

    val adIds: Map<PairKey, String> = ids

    var delegate: AdDelegate? = null                       // 当前尝试中的广告适配器（Banner/Native）
    var callback: androidx.work.j_2? = null  // 业务层回调

    final override fun setDirection(direction: Int) {
        delegate?.setDirection(direction)
    }

    final override fun setCallback(callback: AdChainCallback?) {
        this.callback = callback
    }

    final override fun isReady(): Boolean {
        return delegate?.isReady() ?: false
    }

    /**
     * Example: with entries A, B, C, A loads first. If A and then B report m, C is tried. If C
     * also does, hasNext is false, callback gets m and delegate becomes null.
     */
    fun tryNextAd(
        activity: Activity,
        it: Iterator<Map.Entry<PairKey, String>>,
    ) {
        // 逐个尝试广告位
        if (it.hasNext()) {
            val entry = it.next()
            val (rawKey, adId) = entry.key to entry.value

            // Keys whose type equals the decoded string get a native delegate; every other key
            // gets a banner delegate.
            delegate = if (TextUtils.equals(rawKey.type, StringDecoder.decode("", ""))) {
                NativeAdDelegate(NativeAdUnit(adId))
            } else {
                BannerAdDelegate(BannerAdUnit(adId))
            }
            // 根据布局方向设置广告方向
            val isRTL = activity.resources.configuration.layoutDirection == android.util.LayoutDirection.RTL
            if (isRTL) {
                delegate?.setDirection(View.LAYOUT_DIRECTION_RTL)
            } else {
                delegate?.setDirection(View.LAYOUT_DIRECTION_LTR)
            }
            // 开始加载并设置回调：失败时尝试下一个
            delegate?.loadAd(activity)

            delegate?.setCallback(
                AdChainCallback(activity, this, rawKey, adId, it)
            )
        } else {
            // 全部失败，回调 m()
            callback?.m(getAdKey() + StringDecoder.decode("", ""))
            delegate = null
        }

    }

    abstract fun getAdKey(): String

}
