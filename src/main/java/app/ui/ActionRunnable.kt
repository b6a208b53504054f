/*
 * Runs one deferred action on a stored target, chosen by the integer action code given at
 * construction. The target is cast to the type that code expects, so a mismatched pair throws
 * ClassCastException when run() executes rather than when the runnable is built.
 */
package app.ui

import android.animation.AnimatorSet
import app.databinding.PopupViewHolder
import app.ui.util.isFragmentUnusable
import com.applovin.impl.ec_2
import com.applovin.impl.xm
import com.inmobi.media.M6

class ActionRunnable(private val target: Any, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val fragment = target as AudioPickFragment2
                // This is skipped when isFragmentUnusable rejects the binding or the adapter is
                // empty, so itemCount - 1 is never -1; with 5 items, position 4 is passed to f0.
                if (!fragment.isFragmentUnusable(fragment.binding)
                && fragment.adapter.itemCount > 0) {
                    (fragment.binding!! as PopupViewHolder).recyclerView.f0(fragment.adapter.itemCount - 1)
                }
            }
            1 -> {
                val adapter = target as ec_2
                adapter.notifyDataSetChanged()
            }
            2 -> {
                com.applovin.impl.u0_2.k(target as com.applovin.impl.u0_2)
            }
            3 -> {
                xm.h(target as xm)
            }
            4 -> {
                val helper = target as com.google.android.material.search.q_2
                // The listener is attached before start() so it is registered for the whole
                // animation.
                val animatorSet: AnimatorSet = helper.d(true)
                animatorSet.addListener(com.google.android.material.search.m_2(helper))
                animatorSet.start()
            }
            else -> {
                // Any code other than 0 to 4 lands here, so such a target must be an M6.
                M6.b(target as M6)
            }
        }
    }
}
