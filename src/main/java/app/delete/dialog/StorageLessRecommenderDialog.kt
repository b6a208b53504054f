/*
 * Warns that free storage is below a required size and sends the user to the system storage
 * settings to make room. The required size defaults to 80 MB and can be overridden through the
 * arguments set by newInstanceWithSize, which onCreate reads back. Tapping the free button sets
 * pendingCheck, so the next onResume (normally the return from settings) measures free space on
 * the IO dispatcher. If there is enough space the dialog dismisses; otherwise the remaining-space
 * text is refreshed. All coroutines run in the fragment's lifecycleScope and update views on Main.
 */
package app.delete.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import bravevel.mp3cutter.musiceditor.R
import databinding.StorageLessRecommenderBinding
import dev.android.player.widget.text.CornersButton
import ui.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recommender.BaseRecommenderDialog
import strings.StringDecoder
import app.ui.util.AudioFileCheck
import app.ui.util.DeviceInfo
import views.ViewFinder as ViewLookup

class StorageLessRecommenderDialog : BaseRecommenderDialog() {

    /**
     * Built in createView; onViewCreated and refreshRemainingSize dereference it with !!.
     */
    private var binding: StorageLessRecommenderBinding? = null
    // 80 MB unless another size is passed in the arguments
    private var requiredBytes: Long = 83886080L
    /**
     * Set by the free button and cleared on the next resume, so only a return after a tap triggers
     * a recheck.
     */
    private var pendingCheck = false

    /**
     * Icon that the base recommender dialog shows alongside this content.
     */
    override fun getIconRes(): Int = R.mipmap.ic_stroage_less_warning

    override fun createView(inflater: LayoutInflater, container: FrameLayout?): LinearLayout {
        val root =
            inflater.inflate(R.layout.storage_less_recommender, container, false)
        // Records the view being looked up so the exception names the first missing one. The title
        // and message views are only checked for presence and are not kept in the binding.
        var missingId = R.id.free
        val btnFree =
            ViewLookup.findChildById(R.id.free, root) as CornersButton?
        if (btnFree != null) {
            missingId = R.id.remaining
            val tvRemaining =
                ViewLookup.findChildById(R.id.remaining, root) as TextView?
            if (tvRemaining != null) {
                missingId = R.id.required
                val tvRequired =
                    ViewLookup.findChildById(R.id.required, root) as TextView?
                if (tvRequired != null) {
                    missingId = com.applovin.mediation.R.id.title
                    if ((ViewLookup.findChildById(com.applovin.mediation.R.id.title, root) as TextView?) != null) {
                        missingId = R.id.tv_message
                        if ((ViewLookup.findChildById(R.id.tv_message, root) as TextView?) != null) {
                            val layout = root as LinearLayout
                            binding =
                                StorageLessRecommenderBinding(layout, btnFree, tvRemaining, tvRequired)
                            return layout
                        }
                    }
                }
            }
        }
        // A required child view is missing from the layout
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Falls back to the same 80 MB default when the key is absent.
            requiredBytes = it.getLong(sizeArgKey, 83886080L)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isAdded) return
        if (pendingCheck) {
            pendingCheck = false
            // The free button was tapped before; recheck the available space now
            lifecycleScope.launch(Dispatchers.Main) {
                val enough = withContext(Dispatchers.IO) {
                    // The comparison is strict, so exactly the required amount still counts as too
                    // little: 83886080 bytes free keeps the dialog open under the default.
                    DeviceInfo.availableBytes() > requiredBytes
                }
                if (enough) {
                    dismiss()
                } else {
                    refreshRemainingSize()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            btnFree.setOnClickListener {
                pendingCheck = true
                // runCatching swallows a failure to open settings, such as no activity handling
                // the intent. pendingCheck stays set anyway, so the next resume still rechecks.
                runCatching { startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)) }
            }
            // formatSize renders the byte count as readable text for the resource string.
            tvRequired.text = getString(2131952194,
                AudioFileCheck.formatSize(requiredBytes))
        }
        refreshRemainingSize()
    }

    private fun refreshRemainingSize() {
        // Cancelled along with the fragment's lifecycle. The binding is only read after the IO
        // call returns, back on Main.
        lifecycleScope.launch(Dispatchers.Main) {
            val available = withContext(Dispatchers.IO) { DeviceInfo.availableBytes() }
            binding!!.tvRemaining.text = getString(
                2131952169,
                AudioFileCheck.formatSize(available)
            )
        }
    }

    companion object Factory {
        @JvmField
        val sizeArgKey: String = StringDecoder.decode("", "")

        /**
         * Uses the 80 MB default.
         */
        fun newInstance(activity: Activity): StorageLessRecommenderDialog =
            newInstanceWithSize(activity, 83886080L)

        fun newInstanceWithSize(
            activity: Activity,
            requiredBytes: Long,
        ): StorageLessRecommenderDialog {
            val dialog =
                StorageLessRecommenderDialog().apply {
                    arguments =
                        Bundle().apply {
                            putLong(StringDecoder.decode("", ""), requiredBytes)
                        }
                }
            // Shows the dialog immediately and returns the instance so the caller can keep a
            // reference.
            DialogHelper.show(activity, dialog)
            return dialog
        }
    }
}
