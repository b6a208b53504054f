/*
 * Shows a feedback form in a fragment and, on submit, hands the user's text, chosen reasons,
 * photos and a device report to an external app through an intent. buildSheetConfig fills the
 * form's reasons from the same string array that sendFeedback later reads in English, so selection
 * flags and entries line up by index. sendFeedback arms pendingPrompt, and the next onResume,
 * reached when the user returns, shows a result dialog that finishes the activity. The flag
 * survives recreation through the saved state. Diagnostic data is collected in the background on
 * create and cleared when the result dialog is shown.
 */
package bravevel.mp3cutter.musiceditor.activity

import ads.control.AdActivityCloser
import ads.AdManagerProvider
import android.app.ActivityManager
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder
import app.ui.util.Analytics
import appkit.AndroidUtils
import app.ui.util.AudioFileCheck
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.config.ShareProvider
import bravevel.mp3cutter.musiceditor.utils.FeedbackLogHelper
import base.BaseActivity
import dev.android.player.app.business.feedback.ReasonType
import dialogkit.DialogShower
import app.listener.FeedbackListener
import app.config.FeedbackConfig
import feedbackstyle.ReasonColorState
import feedbacksupport.FeedbackSupport
import app.editor.FeedbackFragment
import fileshare.FileUriMap
import java.io.File
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resultdialog.FeedbackResultDialog
import strings.StringDecoder

class FeedbackActivity : BaseActivity(), FeedbackListener {

    /**
     * Read from the launch extra in onCreate, falling back to SOURCE_DEFAULT when the extra is
     * missing; it only decides which analytics event is logged.
     */
    private var source: String = StringDecoder.decode("", "")
    /**
     * True from a submission until the next onResume consumes it; written to the saved state so a
     * recreated activity still shows the result dialog.
     */
    private var pendingPrompt = false
    private var submitted = false

    override fun buildSheetConfig(): FeedbackConfig {
        // Each entry becomes an unselected ReasonType in array order; sendFeedback relies on this
        // order to map selections back to entries.
        val reasons = resources.getStringArray(R.array.array_feedback_reasons)
            .map { ReasonType(it, false) }
            .toCollection(ArrayList())
        return FeedbackConfig.Builder()
            .setPositiveText(StringDecoder.decode("", ""))
            .setDrawableLeftTopCorner(R.drawable.ic_feedback)
            .setMaxPhotos(6)
            .setEnableReason(true)
            .addReasonTypes(reasons)
            .setTextHeaderCategory(ContextCompat.getColor(this, R.color.txt_color_primary))
            .setColorStateSheet(
                ReasonColorState(
                    ContextCompat.getColor(this, R.color.white_alpha_10),
                    ContextCompat.getColor(this, R.color.colorAccent),
                    ContextCompat.getColor(this, R.color.white),
                    ContextCompat.getColor(this, R.color.white)
                )
            )
            .setTextNumberPhoto(ContextCompat.getColor(this, R.color.colorSecondary))
            .setTextHintTextView(ContextCompat.getColor(this, R.color.txt_color_secondary))
            .setTextDenyEdit(ContextCompat.getColor(this, R.color.txt_color_primary))
            .setDivideColor(Color.parseColor(StringDecoder.decode("", "")))
            .setTextColorMapEmoji(ContextCompat.getColor(this, R.color.txt_color_primary))
            .setBackgroundErrorTextView(ContextCompat.getDrawable(this, R.drawable.default_ripple_solid_accent_radius_conner))
            .build()
    }

    /**
     * Builds the body from the user's text, the selected reasons in English and a device report,
     * gathers attachment uris and starts an external app. A failure to start is only logged, and
     * the result prompt is armed either way.
     */
    override fun sendFeedback(content: String, photos: ArrayList<String>, reasons: ArrayList<ReasonType>) {
        var reasonDatas = content

        val locale = Locale.ENGLISH
        var englishResources: Resources? = resources

        // The selected reasons are reported with their English texts
        try {
            // Loads a second Resources for this package and forces its locale to English, so
            // reason texts do not depend on the UI language; if the lookup throws, the activity's
            // own resources stay in use and reasons come out in the UI language.
            englishResources = packageManager
                .getResourcesForApplication(packageName)
            val conf = englishResources.configuration
            conf.locale = locale
            englishResources.updateConfiguration(conf, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var reasonData = ""
        val entriesArr = englishResources?.getStringArray(R.array.array_feedback_reasons)
        if (entriesArr != null) {
            val selectedReasons = ArrayList<String>()
            // Precondition: reasons has at least as many entries as the English array, index for
            // index, since buildSheetConfig built it from the same array. With five entries and
            // indices 1 and 3 selected, selectedReasons holds entries 1 and 3 in that order.
            for ((index, entry) in entriesArr.withIndex()) {
                if (reasons[index].selected) {
                    selectedReasons.add(entry)
                }
            }
            // Each selected entry is followed by the separator, so picks A and B give A,
            // separator, B, separator; no picks give an empty string.
            reasonData = selectedReasons.joinToString("") { it + StringDecoder.decode("", "") }
        }

        // Drops exactly one trailing character when the text ends with the separator; the reasons
        // are appended to the body only if something remains.
        if (reasonData.endsWith(StringDecoder.decode("", ""))) {
            reasonData = reasonData.subSequence(0, reasonData.length - 1).toString()
        }
        if (!TextUtils.isEmpty(reasonData)) {
            reasonDatas = stringBuilderDesc(reasonDatas)
                .append(StringDecoder.decode("", ""))
                .append(reasonData)
                .toString()
        }

        // Each photo path is turned into a Uri through ShareProvider, keeping the order of photos.
        val imageUris = photos.map { ShareProvider.getFileUri(this, File(it)) }

        val to = FeedbackSupport.address

        // Body order: message with reasons, three line breaks, the share_feedback text, then
        // version, model, OS release, screen width and height, density, available and total
        // memory, language and country, and time zone, joined by decoded separator strings.
        val infoPhone = StringBuffer()
        infoPhone.append(reasonDatas)
        infoPhone.append("\n\n\n")
        infoPhone.append(
            getString(
                R.string.share_feedback,
                getString(R.string.app_name_place_holder)
            )
        )
        // Stays empty when the package info lookup fails, so the version field is blank instead of
        // the report being aborted.
        var app_ver = ""
        try {
            app_ver = StringDecoder.decode("", "") + packageManager.getPackageInfo(packageName, 0).versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        infoPhone.append(StringDecoder.decode("", "") + app_ver)
        infoPhone.append(StringDecoder.decode("", "") + Build.MODEL)
        infoPhone.append(StringDecoder.decode("", "") + Build.VERSION.RELEASE)
        infoPhone.append(StringDecoder.decode("", ""))
        infoPhone.append(
            resources.displayMetrics.widthPixels.toString() + StringDecoder.decode("", "") + resources.displayMetrics.heightPixels
        )
        infoPhone.append(StringDecoder.decode("", ""))
        infoPhone.append(resources.displayMetrics.densityDpi.toString() + StringDecoder.decode("", ""))
        infoPhone.append(StringDecoder.decode("", ""))
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(StringDecoder.decode("", "")) as ActivityManager
        activityManager.getMemoryInfo(mi)
        infoPhone.append(StringDecoder.decode("", "") + FeedbackSupport.formatSize(mi.availMem) + StringDecoder.decode("", "") + FeedbackSupport.formatSize(mi.totalMem))
        infoPhone.append(StringDecoder.decode("", ""))
        val locales = resources.configuration.locale
        infoPhone.append(locales.language + StringDecoder.decode("", "") + locales.country)
        infoPhone.append(StringDecoder.decode("", ""))
        infoPhone.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        infoPhone.append(StringDecoder.decode("", ""))

        // The diagnostic folder under the storage dir is attached only if it exists; otherwise the
        // stream list holds just the photos.
        val path = AudioFileCheck.getStorageDir(this)
        val feedbackDir = File(path, StringDecoder.decode("", ""))

        val extraStream = ArrayList<Uri>()

        if (feedbackDir.exists()) {
            // The file path is carried Base64-encoded in the uri and resolved again through FileUriMap
            val encoded = String(
                Base64.encode(
                    feedbackDir.absolutePath.toByteArray(),
                    Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE
                )
            )
            val uri = Uri.Builder()
                .scheme(StringDecoder.decode("", ""))
                .authority(packageName + StringDecoder.decode("", ""))
                .encodedPath(encoded)
                .build()
            // Registered before the intent is sent, so the folder path is already mapped by the
            // time the uri can be opened.
            uri?.let { FileUriMap.paths[it.path] =
                feedbackDir.absolutePath }
            extraStream.add(uri)
        }
        // The folder uri, when present, comes first, followed by the photos in their original
        // order.
        extraStream.addAll(imageUris)

        try {
            val emailIntent = Intent(StringDecoder.decode("", ""))
            emailIntent.type = StringDecoder.decode("", "")
            emailIntent.putExtra(StringDecoder.decode("", ""), arrayOf(to))
            emailIntent.putExtra(
                StringDecoder.decode("", ""),
                getString(
                    R.string.share_feedback,
                    getString(R.string.app_name_place_holder)
                )
            )
            emailIntent.putExtra(StringDecoder.decode("", ""), infoPhone.toString())
            emailIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), extraStream)
            val mInstance = AndroidUtils.getInstance()
            // The intent is pinned to the preferred package, else to the fallback package if that
            // one is installed; with neither, any matching app may handle it.
            if (mInstance.isPreferredAppInstalled(this)) {
                emailIntent.setPackage(StringDecoder.decode("", ""))
            } else {
                if (AndroidUtils.getInstance().isFallbackAppInstalled(this)) {
                    emailIntent.setPackage(StringDecoder.decode("", ""))
                }
            }

            // From N on, flags is assigned, replacing earlier flags, to grant read access to the
            // stream uris; below N the body is put a second time under another decoded key. The
            // new-task flag is added on top in both cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            } else {
                emailIntent.putExtra(StringDecoder.decode("", ""), infoPhone.toString())
            }
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            // Reached when no activity takes the first intent, for example when the pinned package
            // cannot: the same content is sent without a package and without the pre-N extra, so
            // the system may pick any handler; a second failure is only logged.
            try {
                e.printStackTrace()
                val emailIntent = Intent(StringDecoder.decode("", ""))
                emailIntent.type = StringDecoder.decode("", "")
                emailIntent.putExtra(StringDecoder.decode("", ""), arrayOf(to))
                emailIntent.putExtra(
                    StringDecoder.decode("", ""),
                    getString(
                        R.string.share_feedback,
                        getString(R.string.app_name_place_holder)
                    )
                )
                emailIntent.putExtra(StringDecoder.decode("", ""), infoPhone.toString())
                emailIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), extraStream)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        for (reason in reasons) {
            if (reason.selected) {

            }
        }

        // Set even when no app was started, so the result dialog still appears on the next resume.
        pendingPrompt = true
        submitted = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_container)
        val s = intent.getStringExtra(EXTRA_SOURCE)
        source = s ?: SOURCE_DEFAULT
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; it gets the launch extras as its arguments.
        if (savedInstanceState == null) {
            try {
                val fragment = FeedbackFragment()
                fragment.arguments = intent.extras
                val ft = supportFragmentManager.beginTransaction()
                ft.add(R.id.fragment_container, fragment, "FeedbackFragment")
                ft.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs on every creation, recreation included, and is cancelled with the activity's
        // lifecycle.
        lifecycleScope.launch {
            prepareFeedbackInfo(AppContextHolder.get())
        }

        // Restores an armed prompt across recreation; source is read again from the intent
        // instead.
        savedInstanceState?.let {
            pendingPrompt = it.getBoolean(KEY_PENDING_PROMPT, false)
        }
        // A source matching no branch logs nothing; the share branch logs a separately decoded
        // value instead of SOURCE_SHARE.
        when (source) {
            SOURCE_RATING -> Analytics.logEvent(StringDecoder.decode("", ""), SOURCE_RATING)
            SOURCE_DEFAULT -> Analytics.logEvent(StringDecoder.decode("", ""), SOURCE_DEFAULT)
            SOURCE_SHARE -> Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }

        (AdManagerProvider.get() as AdActivityCloser).closeAdActivities()
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen(StringDecoder.decode("", ""))

        // Back from the mail app after a feedback was sent
        if (pendingPrompt) {
            // Cleared before the dialog is shown so a later resume, including one after the
            // dialog, does not show it again.
            pendingPrompt = false
            lifecycleScope.launch {
                clearFeedbackInfo()
            }
            val dialog = FeedbackResultDialog()
            // The dialog gets a null message and the full-size flag; closing it ends the activity.
            dialog.arguments = androidx.core.os.bundleOf(
                "EXTRA_MSG" to null,
                "params_is_full" to true
            )
            dialog.onClose = { finish() }
            DialogShower.show(this, dialog)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PENDING_PROMPT, pendingPrompt)
    }

    override fun hideSystemBars() {
        // Hides only the navigation bar in sticky immersive mode, so an edge swipe shows it
        // briefly before it hides again.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Collects off the main thread on the Default dispatcher, passing both the activity and the
     * application context.
     */
    private suspend fun prepareFeedbackInfo(application: Application) {
        withContext(Dispatchers.Default) {
            FeedbackLogHelper.collect(this@FeedbackActivity, application)
        }
    }

    /**
     * Runs on the Default dispatcher when the result dialog is about to be shown.
     */
    private suspend fun clearFeedbackInfo() {
        withContext(Dispatchers.Default) {
            FeedbackLogHelper.clear()
        }
    }

    private fun stringBuilderDesc(desc: String): StringBuilder { return StringBuilder(desc) }

    companion object {
        /**
         * start() writes its extra under a key it decodes itself, while onCreate reads
         * EXTRA_SOURCE and falls back to SOURCE_DEFAULT when nothing is found there.
         */
        private val KEY_PENDING_PROMPT = StringDecoder.decode("", "")
        private val EXTRA_SOURCE = StringDecoder.decode("", "")

        private val SOURCE_DEFAULT = StringDecoder.decode("", "")
        private val SOURCE_RATING = StringDecoder.decode("", "")
        private val SOURCE_SHARE = StringDecoder.decode("", "")

        /**
         * Launches with the given source label and adds no new-task flag to the intent.
         */
        fun start(context: Context, source: String) {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), source)
            context.startActivity(intent)
        }
    }
}
