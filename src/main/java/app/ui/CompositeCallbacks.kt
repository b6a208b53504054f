/*
 * Implements five unrelated callback interfaces, and each one works only with a particular kind of
 * owner object passed to the constructor. Each override casts owner to the type it needs, so only
 * the method that matches the owner's real type can be called; any other call throws
 * ClassCastException. The sort callback records the choice, then applies it on the IO dispatcher.
 * The message handler replies with the app's files directory path, and the remaining overrides
 * forward to a wrapped receiver, a function or a player listener.
 */
package app.ui

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import app.ui.util.Analytics
import channel.MessageChannel
import channel.MessageReply
import com.google.android.exoplayer2.util.ListenerSet
import dev.android.player.app.business.data.SortStatus
import eventproxy.BundleReceiverProxy
import events.BundleReceiver
import io.flutter.plugins.pathprovider.Messages
import io.flutter.plugins.pathprovider.PathProviderPlugin
import io.flutter.util.PathUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.SortDialog
import strings.StringDecoder
import app.ringtone.ApplySortTask
import java.io.File

class CompositeCallbacks(
    private val owner: Any,
) : SortDialog.OnSortSelectedListener, ListenerSet.Event<Any?>, BundleReceiver,
    MessageChannel.ReplyCallback, MessageChannel.MessageHandler {
    /**
     * Sets sortChanged and the view model's sortStatus before launching ApplySortTask, so the task
     * sees the new status when it runs on the IO dispatcher in the view model's scope.
     */
    override fun onSortSelected(status: SortStatus) {
        val fragment = owner as PlayerFragment
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        fragment.sortChanged = true
        fragment.viewModel.sortStatus = status
        val viewModel = fragment.viewModel
        viewModel.viewModelScope.launch(
            Dispatchers.IO,
            block = ApplySortTask(viewModel, null),
        )
    }
    override fun onBundle(bundle: Bundle?) {
        (owner as BundleReceiverProxy).receiver.onBundle(bundle)
    }
    override fun onReply(o: Any?) {
        val callback = owner as Function0<*>
        callback.invoke()
    }
    override fun onMessage(o: Any?, reply: MessageReply) {
        val api = owner as Messages.PathProviderApi
        // The reply is a one-element list holding the path at index 0. If any step throws,
        // including the cast to PathProviderPlugin, the error goes through Messages.wrapError and
        // is sent by the same reply call instead.
        val wrapError = try {
            java.util.ArrayList<Any>().also {
                val pathProviderPlugin = api as PathProviderPlugin
                val context = pathProviderPlugin.context
                val file = context.filesDir
                // fall back to "<data dir>/files" when the system reports no files dir
                it.add(
                    0,
                    (file ?: File(PathUtils.getDataDirectory(context), "files")).getPath(),
                )
            }
        } catch (e: Throwable) {
            Messages.wrapError(e)
        }
        reply.reply(wrapError)
        return
    }
    /**
     * Reads a field from the owner and passes it to onPlaybackParametersChanged of the listener
     * this event is dispatched to.
     */
    override fun invoke(o: Any?) {
        val playbackInfo = owner as com.google.android.exoplayer2.m1
        val listener = o as com.google.android.exoplayer2.Player.Listener
        listener.onPlaybackParametersChanged(playbackInfo.n)
        return
    }
}
