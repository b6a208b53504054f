/*
 * Bridges one adapter's events into an AdChainManager: M, O, L, P, K and N pass straight to the
 * manager's current callback, while m releases the adapter and continues the chain.
 */
package ads

import adlog.AdLogger
import adtype.PairKey
import android.app.Activity
import android.content.Context
import strings.StringDecoder

/**
 * 链式广告内部回调桥接：
 *  - 当底层适配器触发回调时，如果是加载失败，则尝试加载下一个广告；
 *  - 其余事件交由外层业务回调处理。
 */
class AdChainCallback(
    private val activity: Activity,
    private val chain: AdChainManager,
    key: PairKey,
    value: String,
    private val iterator: Iterator<Map.Entry<PairKey, String>>,
) : androidx.work.j_2() {

    override fun M() {
        chain.callback?.M()
    }

    override fun O(z: Boolean) {
        chain.callback?.O(z)
    }

    override fun L() {
        chain.callback?.L()
    }

    override fun P(context: Context?) {
        chain.callback?.P(context)
    }

    override fun K() {
        chain.callback?.K()
    }

    /**
     * The listener is cleared before release, and the iterator passed on is the one tryNextAd
     * already advanced, so the chain resumes at the next entry, not the first.
     */
    override fun m(s: String?) {
        // 表示当前适配器失败，尝试下一个
        chain.delegate?.setCallback(null)
        chain.delegate?.onResume(activity)
        AdLogger.getInstance()
        AdLogger.log(chain.getAdKey() + StringDecoder.decode("", ""))
        chain.delegate = null
        chain.tryNextAd(activity, iterator)
    }

    override fun N(context: Context?) {
        chain.callback?.N(context)
    }

}
