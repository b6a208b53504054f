/*
 * Opens the audio merge screen, which hosts a MergeSortFragment, and passes it a list of songs.
 * start puts the list and a from string into the intent. onCreate runs two signature checks and
 * then sets the content view from a binding built on first use. onNewIntent adds the songs from
 * later intents to the fragment's existing view model rather than replacing them.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import bravevel.mp3cutter.musiceditor.R
import base.BaseActivity
import views.ViewFinder as BindingUtils
import databinding.ActivityAudioMergeBinding
import strings.StringDecoder
import dev.android.player.framework.data.model.Song
import integrity.IntegrityGuard
import tamper.TamperGuard
import app.ui.MergeSortFragment
import java.util.ArrayList
import java.util.Arrays

/**
 * Merge audio
 */
class AudioMergeActivity : BaseActivity() {

    companion object AudioMergeLauncher {
        @JvmField
        val KEY_AUDIO_LIST = StringDecoder.decode("", "")

        /**
         * A null fromList adds no list extra, but from is put into the intent every time, even
         * when it is null.
         */
        fun start(
            context: Context,
            fromList: ArrayList<Song?>?,
            from: String?
        ) {
            val intent = Intent(context, AudioMergeActivity::class.java)
            if (fromList != null) {
                intent.putParcelableArrayListExtra(StringDecoder.decode("", ""), fromList)
            }
            intent.putExtra(StringDecoder.decode("", ""), from)
            context.startActivity(intent)
        }
    }

    /**
     * The binding is built by hand on first access: it inflates the layout and looks up
     * containView. If that view is missing, it throws NullPointerException with the resource name,
     * so a layout without that id fails on first use.
     */
    private val binding: ActivityAudioMergeBinding by lazy() {
        val view = layoutInflater.inflate(R.layout.activity_audio_merge, null, false)
        val containView = BindingUtils.findChildViewById(R.id.containView, view) as FrameLayout?
        if (containView == null) {
            val resourceName = view.resources.getResourceName(R.id.containView)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }
        // The layout root must be a LinearLayout; any other root type fails this cast.
        ActivityAudioMergeBinding(view as LinearLayout, containView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops the app when the signature does not match the expected value.
        try {
            // Two checks each compare the UTF-8 bytes of a fixed substring from a helper's
            // signature string with an expected value. When the current millisecond count is even,
            // only a random-length prefix is compared. Any mismatch or exception calls the
            // helper's fail.
            val signature = IntegrityGuard.readSignature(this).substring(1591, 1622)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                // Compares only a random-length prefix on this path.
                val end = IntegrityGuard.random.nextInt(0, actual.size / 2)
                // 134217728 equals 0x8000000, so the xor below is 0 only when every compared byte
                // matched. Setting result to 16 makes the xor nonzero.
                var result = 134217728
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    IntegrityGuard.fail()
                }
            } else if (!Arrays.equals(expected, actual)) {
                IntegrityGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            IntegrityGuard.fail()
        }
        try {
            val signature = TamperGuard.readSignature(this).substring(239, 270)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = TamperGuard.random.nextInt(0, actual.size / 2)
                var result = 134217728
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    TamperGuard.fail()
                }
            } else if (!Arrays.equals(expected, actual)) {
                TamperGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TamperGuard.fail()
        }
        // The content view is set only after both checks, so the lazy binding is first inflated
        // here.
        setContentView(binding.root)
    }

    override fun createFragment(): Fragment {
        val list = intent.getParcelableArrayListExtra<Song>(KEY_AUDIO_LIST)
        val fragment : Fragment = MergeSortFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList(StringDecoder.decode("", ""), list)
        fragment.arguments = bundle
        // This last assignment is the one the fragment keeps, so its arguments are the launch
        // extras.
        fragment.arguments = intent.extras
        return fragment
    }

    override fun getFragmentName(): String {
        return MergeSortFragment::class.java.simpleName
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // New intents are ignored unless the fragment is a MergeSortFragment. Nothing is added
        // when the intent, its extras or the list is null.
        if (fragment !is MergeSortFragment) return
        val viewModel = (fragment as MergeSortFragment).viewModel
        if (intent != null) {
            val list = intent.extras?.getParcelableArrayList<Song>(StringDecoder.decode("", ""))
            if (list != null) {
                viewModel.addSongs(list)
            }
        }
    }
}
