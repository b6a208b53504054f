/*
 * Opens the audio cutting screen and hosts an AudioCutFragment inside it. The companion launcher
 * checks a Song before starting the activity. The song must exist, have a duration above 100 and
 * use a supported extension; otherwise a toast is shown and nothing starts. onCreate runs two
 * signature checks, and createFragment gives the launch extras to the fragment as its arguments.
 * onNewIntent and onResult forward later events to that fragment. onDestroy releases the song's
 * path in AccessGate, unregisters the fragment as a listener and frees the view model's resources.
 */
package bravevel.mp3cutter.musiceditor.activity

import app.ui.util.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.toast.ToastCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.R
import base.BaseActivity
import callback.ResultCallback
import databinding.CutFragmentBinding
import strings.StringDecoder
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.bean.AudioFragmentBean
import gate.AccessGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import signature.SignatureGuard
import ui.AudioCutFragment
import ui.UpdateRunnable
import app.util.FileUtils
import verification.SignatureVerifier
import java.util.Arrays

/**
 * Receives a boolean through ResultCallback and passes it on to the hosted fragment.
 */
class AudioCutActivity : BaseActivity(), ResultCallback {
    override fun onResult(result: Boolean) {
        // Nothing happens unless the hosted fragment is an AudioCutFragment. The result is posted
        // to the fragment's content view, so UpdateRunnable runs on the UI thread after pending
        // view work. The !! on binding throws if the fragment's view has not been created yet.
        if (fragment is AudioCutFragment) {
            ((fragment as AudioCutFragment).binding!! as CutFragmentBinding).contentView
                .post(UpdateRunnable(fragment as AudioCutFragment, result))
        }
    }

    companion object AudioCutLauncher {
        /**
         * skipLogging lets the caller suppress the logSource event. The song checks below still
         * run.
         */
        fun start(context: Context, song: Song, from: String, skipLogging: Boolean) {
            if (!skipLogging) {
                logSource(from)
            }
            // matchesSource is true when from equals either of two decoded names. It selects the
            // toast text and analytics event for a missing file, and it is also passed to the
            // screen as an extra.
            val matchesSource = TextUtils.equals(from, StringDecoder.decode("", "")) || TextUtils.equals(from, StringDecoder.decode("", ""))
            // The checks run in order and stop at the first failure: missing file, then
            // non-positive duration, then a duration of 100 or less, then an unsupported
            // extension.
            if (!song.exists()) {
                ToastCompat.c(context, false, if (matchesSource) context.getText(R.string.toast_can_not_find_source) else context.getText(R.string.toast_audio_not_exists)).d()
                if (matchesSource) {
                    Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } else {
                    Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                return
            }

            if (song.duration <= 0) {
                ToastCompat.c(context, false, context.getText(R.string.toast_can_not_find_source)).d()
                // Only this duration failure logs an analytics event. The too-short and
                // unsupported-format cases below show a toast and return without one.
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                return
            }

            // A duration of 80 passes the check above and stops here. A duration of 101 goes on to
            // the extension check.
            if (song.duration <= 100) {
                ToastCompat.c(context, false, context.getText(R.string.toast_source_file_is_too_short)).d()
                return
            }

            // The extension is checked against the application context held by AppContextHolder,
            // not the caller's context.
            if (!FileUtils.isSupportedExtension(AppContextHolder.application, song.path)) {
                ToastCompat.c(context, false, context.getText(R.string.toast_format_you_want_is_not_supported)).d()
                return
            }
            // The song, the matchesSource flag and from travel as intent extras. createFragment
            // later hands this same bundle to the fragment.
            val cutActivity = Intent(context, AudioCutActivity::class.java)
            val extras = Bundle()
            extras.putParcelable(StringDecoder.decode("", ""), song)
            extras.putBoolean(StringDecoder.decode("", ""), matchesSource)
            extras.putString(StringDecoder.decode("", ""), from)
            cutActivity.putExtras(extras)
            context.startActivity(cutActivity)
        }

        /**
         * Maps from to an analytics label. When no branch matches, source stays empty and nothing
         * is logged. If several branches match, the first one wins.
         */
        fun logSource(from: String) {
            var source = ""
            when (from) {
                StringDecoder.decode("", "") -> source = StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> source = StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> source = StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> source = StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> source = StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> source = StringDecoder.decode("", "")
            }
            if (TextUtils.isEmpty(source)) {
                return
            }
            Analytics.logEvent(StringDecoder.decode("", ""), source)
        }

        /**
         * Starts the screen with an AudioFragmentBean instead of a Song, and skips all of the
         * validation and logging that start performs.
         */
        fun startWithBean(context: Context, bean: AudioFragmentBean) {
            val cutActivity = Intent(context, AudioCutActivity::class.java)
            val extras = Bundle()
            extras.putParcelable(StringDecoder.decode("", ""), bean)
            cutActivity.putExtras(extras)
            context.startActivity(cutActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops the app when the signature does not match the expected value.
        try {
            // Each check reads a signature string through its helper, takes a fixed substring and
            // compares its UTF-8 bytes with an expected value. A mismatch calls the helper's fail.
            val signature = SignatureGuard.readSignature(this).substring(1732, 1763)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            // When the current millisecond count is odd, the else branch compares the whole byte
            // arrays instead.
            if (System.currentTimeMillis() % 2 == 0L) {
                // Compares only a random-length prefix on this path.
                val end = SignatureGuard.random.nextInt(0, actual.size / 2)
                // result stays 134217728, which is 0x8000000, only if every compared byte matches,
                // so the xor below gives 0. A mismatch sets it to 16, the xor is nonzero and fail
                // runs.
                var result = 134217728
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    SignatureGuard.fail()
                }
            } else if (!Arrays.equals(expected, actual)) {
                SignatureGuard.fail()
            }
        } catch (e: Exception) {
            // Any exception, for example from a signature string too short for the substring, is
            // treated the same as a mismatch.
            e.printStackTrace()
            SignatureGuard.fail()
        }
        try {
            // This is the same comparison scheme, using SignatureVerifier and a different
            // substring range.
            val signature = SignatureVerifier.readSignature(this).substring(444, 475)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = SignatureVerifier.random.nextInt(0, actual.size / 2)
                var result = 134217728
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    SignatureVerifier.fail()
                }
            } else if (!Arrays.equals(expected, actual)) {
                SignatureVerifier.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureVerifier.fail()
        }
    }

    override fun createFragment(): Fragment {
        val fragment : Fragment = AudioCutFragment()
        // The fragment gets the launch extras whichever launcher built them, so it receives either
        // a Song bundle or a bean bundle.
        fragment.arguments = intent.extras
        return fragment
    }

    override fun getFragmentName(): String {
        return AudioCutFragment::class.java.simpleName
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (fragment !is AudioCutFragment) {
            return
        }

        val audioCutFragment = fragment as AudioCutFragment
        // The new intent is handled in a coroutine on the main dispatcher tied to the fragment's
        // lifecycle, so the work is cancelled if the fragment is destroyed.
        audioCutFragment.lifecycleScope.launch(Dispatchers.Main) {
            audioCutFragment.handleNewIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()
    }
    
    override fun onStop() {
        super.onStop()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        if (fragment is AudioCutFragment) {
            // The two try blocks are separate, so a failure releasing the AccessGate entry or
            // removing the listener does not skip releasing the view model's resources. The path
            // passed to release is null when the view model or its inputSong is null.
            try {
                AccessGate.release((fragment as AudioCutFragment).viewModel?.inputSong?.path)
                AccessGate.listeners.remove((fragment as AudioCutFragment))
            } catch (e: Exception) {
                e.printStackTrace()
                Analytics.logError(e)
            }

            try {
                (fragment as AudioCutFragment).viewModel?.releaseResource()
            } catch (e: Exception) {
                e.printStackTrace()
                Analytics.logError(e)
            }
        }
    }
}
