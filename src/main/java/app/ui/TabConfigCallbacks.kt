/*
 * Another multi-interface callback whose owner type depends on which method is used: a rollouts
 * subscriber, an ad object, the FAQ fragment or a player state holder. Each method casts the owner
 * and its arguments on entry, so a mismatch throws ClassCastException.
 */
package app.ui

import android.util.Log
import com.applovin.impl.tl
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.material.tabs.TabLayout
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import db.RolloutsListener
import functions.Transformer
import rollouts.RolloutsRegistry
import u4.TabBinder

class TabConfigCallbacks(
    private val owner: Any,
) : TabBinder.TabConfigurator, Transformer, ListenerSet.Event<Any?>, Deferred.DeferredHandler<Any?> {
    /**
     * Registers the subscriber once the deferred provider supplies the registry. It logs under the
     * Crashlytics tag only when debug logging is enabled for that tag.
     */
    override fun handle(provider: Provider<Any?>) {
        val subscriber = owner as RolloutsListener
        val registry = (provider.get() as RolloutsRegistry)
        run {
            registry.register(subscriber)
        }
        val tag = "FirebaseCrashlytics"
        // 3 == Log.DEBUG
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Registering RemoteConfig Rollouts subscriber", null)
        }
        return
    }
    override fun apply(o: Any?) = run {
        val source = owner as com.applovin.impl.sdk.ad.b
        val item = o as tl
        com.applovin.impl.sdk.ad.b.X(source, item)
    }
    /**
     * The tab at position i takes its title from the string resource stored at the same position
     * in tabTitles.
     */
    override fun configureTab(tab: TabLayout.Tab, i: Int) {
        val fragment = owner as FaqFragment
        val titleRes = fragment.tabTitles[i] as Int
        val title = fragment.getString(titleRes)
        tab.a(title)
        return
    }
    /**
     * Passes two fields read from the owner to onDeviceVolumeChanged of the listener the event is
     * dispatched to.
     */
    override fun invoke(o: Any?) {
        val playbackInfo = owner as com.google.android.exoplayer2.m1
        val listener = o as com.google.android.exoplayer2.Player.Listener
        val stateFlag = playbackInfo.l
        listener.onDeviceVolumeChanged(playbackInfo.e, stateFlag)
        return
    }
}
