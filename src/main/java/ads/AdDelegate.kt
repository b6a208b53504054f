/*
 * Common contract for one ad unit in the chain. BannerAdDelegate and NativeAdDelegate implement
 * it, and in both onResume releases the underlying adapter.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

interface AdDelegate {
    // 方向（用于原生广告样式）
    fun setDirection(direction: Int)

    fun onResume(activity: Context)

    // 展示
    fun showAd(activity: Activity, parent: ViewGroup)

    // 回调绑定（链条在这里设置桥接回调）
    fun setCallback(callback: AdChainCallback?)

    // 加载触发
    fun loadAd(activity: Activity)

    // 状态
    fun isReady(): Boolean
}
