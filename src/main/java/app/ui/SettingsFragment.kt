/*
 * Shows the settings as a multi-type RecyclerView list built once from typed item data. Item
 * clicks are routed by view and data type to other screens or external links. The item list is
 * built lazily, with entries added depending on w0.i() and billing checks. Each data class is
 * registered with its own sub-adapter when the view is created, and onResume drops any Pro entry
 * once w0.i() returns true. Item ids are private companion constants matched in handleItemClick.
 * The binding comes from a private inflater that fails fast if the list view is missing.
 */
package app.ui

import adapters.SettingsAdapter
import app.ui.util.Analytics
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.preferences.protobuf.w0
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.SettingsCategoryAdapter
import app.ui2.SettingsCommonAdapter
import app.ui2.SettingsProAdapter
import app.ui2.SettingsSelectAdapter
import app.ui2.SettingsVersionAdapter
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.activity.FeedbackActivity
import bravevel.mp3cutter.musiceditor.activity.LanguageActivity
import bravevel.mp3cutter.musiceditor.view.SettingsCommonItemView
import bravevel.mp3cutter.musiceditor.view.SettingsSelectItemView
import bravevel.mp3cutter.musiceditor.view.SettingsVersionItemView
import base.ViewBindingDelegate
import base.ViewBindingFragment
import billing.BillingState
import views.ViewFinder as ViewLookup
import com.google.common.collect.ActivityChecks
import appcontext.AppContextHolder
import databinding.FragmentSettingsBinding
import strings.StringDecoder
import dev.android.player.framework.data.model.SettingsCategoryItemData
import dev.android.player.framework.data.model.SettingsCommonItemData
import dev.android.player.framework.data.model.SettingsProItemData
import dev.android.player.framework.data.model.SettingsSelectItemData
import dev.android.player.framework.data.model.SettingsVersionItemData
import links.AppRater
import utils.DeviceUtils
import rating.PolicyOpener
import app.util.FileUtils

class SettingsFragment : ViewBindingFragment() {

    /**
     * Builds the binding through inflateViewBinding, which supplies both the root and rvSettings.
     */
    private val binding by ViewBindingDelegate(this, ::inflateViewBinding)
    /**
     * A single adapter instance is shared by the type registrations in onViewCreated(view) and the
     * RecyclerView set up in onViewCreated(view, savedInstanceState).
     */
    val adapter by lazy { SettingsAdapter(null) }

    /**
     * Built on first access, which calls getString and so needs the fragment attached to a
     * context. The base list has ten entries ending with the version item, and the apply block
     * inserts at most two more.
     */
    private val items: MutableList<Any> by lazy {
        // TextUtils.equals treats two nulls as equal, so the English label shows when the current
        // and default language are equal or both null. If only currentLanguage is null, the !!
        // throws NullPointerException while the list is built.
        mutableListOf<Any>(
            SettingsCategoryItemData(getString(R.string.edt_setting_general)),

            // Music Storage Path
            SettingsCommonItemData(
                ID_STORAGE_PATH,
                R.drawable.ic_settings_storage_path,
                getString(R.string.edt_ringtone_maker_music_storage),
                FileUtils.musicDir, false
            ),

            // Language Settings
            SettingsSelectItemData(
                ID_LANGUAGE,
                R.drawable.ic_settings_language,
                getString(R.string.edt_set_language),
                "",
                if (TextUtils.equals(DeviceUtils.currentLanguage, DeviceUtils.defaultLanguage)) getString(R.string.language_english)
                else DeviceUtils.currentLanguage!!, true
            ),

            // Help & Support
            SettingsCategoryItemData(getString(R.string.edt_settings_help_support)),
            SettingsCommonItemData(ID_HELP, R.drawable.ic_settings_help, getString(R.string.edt_help), ""),

            // Feedback
            SettingsCommonItemData(
                ID_FEEDBACK,
                R.drawable.ic_settings_feedback,
                getString(R.string.edt_feedback),
                ""
            ),

            // Rate Us
            SettingsCommonItemData(ID_RATE, R.drawable.ic_settings_rateus, getString(R.string.edt_rate_us), ""),

            // Privacy Policy
            SettingsCommonItemData(
                ID_POLICY,
                R.drawable.ic_settings_policy,
                getString(R.string.edt_privacy_policy),
                ""
            ),

            // Terms & Policies
            SettingsCommonItemData(
                ID_TERMS, R.drawable.ic_settings_terms, getString(R.string.edt_term_policies), ""
            ),

            // Version Info
            SettingsVersionItemData(getString(R.string.versionSetting, StringDecoder.decode("", "")))
        ).apply {
            // Upgrade entry at the top for users without Pro
            if (!w0.i()) {
                // Index 0 places this entry before the General category; when w0.i() returns true,
                // no Pro entry is added.
                add(0, SettingsProItemData(ID_PRO))
            }
            // Manage subscriptions sits just above the version item
            if (BillingState.available && !ActivityChecks.check(AppContextHolder.application)) {
                // Added only when BillingState.available is true and ActivityChecks.check returns
                // false. size - 1 is read after any Pro insert, so the entry always lands just
                // before the version item. With Pro, the list grows from 11 to 12 and this entry
                // takes index 10; without Pro, it takes index 9 of an 11-item list.
                add(
                    size - 1,
                    SettingsCommonItemData(
                        ID_MANAGE_SUBS,
                        R.drawable.ic_managesubscriptions,
                        getString(2131952004),
                        ""
                    )
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun handleItemClick(fragment: SettingsFragment, view: View, data: Any?) {
            if (view is SettingsCommonItemView) {
                if (data != null && data is SettingsCommonItemData) {
                    when (data.id) {
                        ID_HELP -> {
                            FAQActivity.start(fragment.requireContext(), StringDecoder.decode("", ""), 4, 8)
                            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }

                        ID_FEEDBACK -> {
                            FeedbackActivity.start(fragment.requireContext(), StringDecoder.decode("", ""))
                            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }

                        ID_RATE -> {
                            // activity is null once the fragment is detached, so the opener is
                            // skipped, but the event below is still logged.
                            fragment.activity?.let {
                                PolicyOpener.open(it, false)
                            }
                            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }

                        ID_POLICY -> {
                            // Passes the nullable context, unlike the other branches, which use
                            // requireContext.
                            AppRater.openPrivacy(fragment.context)
                        }

                        ID_TERMS -> {
                            AppRater.openTerms(fragment.context)
                        }

                        ID_MANAGE_SUBS -> {
                            // requireActivity throws IllegalStateException if the fragment is
                            // detached, before either launch attempt.
                            val activity = fragment.requireActivity()
                            try {
                                // Open the subscriptions page in the Play Store app
                                val intent = Intent()
                                // Pinning the package limits resolution to that one app. If it is
                                // absent, startActivity throws and the catch below retries without
                                // the package.
                                intent.setPackage("com.android.vending")
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Fall back to any app that can open the link
                                try {
                                    val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/account/subscriptions")
                                    )
                                    // NEW_TASK opens the link in whichever handler resolves the
                                    // URL. If none exists, the second exception is printed and the
                                    // click has no visible effect.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    activity.startActivity(intent)
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                            // Logged after both attempts, whether or not either launch succeeded.
                            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }
                    }
                }
            } else if (view is SettingsVersionItemView) {
                if (data != null && data is SettingsVersionItemData) {

                }
            } else if (view is SettingsSelectItemView) {
                if (data != null && data is SettingsSelectItemData) {
                    when (data.id) {
                        ID_LANGUAGE -> {
                            fragment.requireContext()
                                .startActivity(
                                    LanguageActivity.newIntent(
                                        fragment.requireContext(), false, false
                                    )
                                )
                            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }
                    }
                }
            }
        }

        /**
         * These ids are compared in handleItemClick's when branches, so their values must stay
         * distinct across all items.
         */
        private val ID_STORAGE_PATH = 1001
        private val ID_HELP = 1002
        private val ID_POLICY = 1003
        private val ID_TERMS = 1004
        private val ID_FEEDBACK = 1005
        private val ID_RATE = 1006
        private val ID_LANGUAGE = 1007
        private val ID_PRO = 10008
        private val ID_MANAGE_SUBS = 10009
    }

    private fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentSettingsBinding {
        // Inflates without attaching, then adds the view manually when attachToRoot is set.
        // container!! throws if that is requested with a null container.
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        if (attachToRoot) {
            container!!.addView(view)
        }
        // The list is required; a missing view is reported by its resource name
        val rvSettings = ViewLookup.find(R.id.rv_settings, view) as RecyclerView?
        if (rvSettings == null) {
            // getResourceName returns the full package:type/name, so the exception message names
            // the missing id.
            val resourceName = view.resources.getResourceName(R.id.rv_settings)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }
        // The cast requires the layout root to be a ConstraintLayout; otherwise it throws
        // ClassCastException.
        return FragmentSettingsBinding(view as ConstraintLayout, rvSettings)
    }

    override fun onViewCreated(view: View) {
        // Each data class maps to its own sub-adapter. Only the common, version and select
        // adapters get click handlers wrapping this fragment; category and Pro rows get none here.
        adapter.register(SettingsCommonItemData::class.java, SettingsCommonAdapter().apply {
            onItemClick = ViewActionReference(this@SettingsFragment)
        })
        adapter.register(SettingsVersionItemData::class.java, SettingsVersionAdapter().apply {
            onItemClick = ViewActionReference(this@SettingsFragment)
        })
        adapter.register(SettingsCategoryItemData::class.java, SettingsCategoryAdapter())
        adapter.register(SettingsProItemData::class.java, SettingsProAdapter())
        adapter.register(SettingsSelectItemData::class.java, SettingsSelectAdapter().apply {
            onItemClick = ViewActionReferenceAlt(this@SettingsFragment)
        })
        // Assigns the same lazily built list that onResume later edits in place.
        adapter.data = items
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. Once w0.i() returns true, any Pro entry is removed and the whole
        // list is redrawn. If there is no Pro entry, removeAll changes nothing, but the refresh
        // still happens.
        if (w0.i()) {
            items.removeAll { it is SettingsProItemData }
            adapter.data = items
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the shared adapter and a default vertical LinearLayoutManager to the list from
        // the binding.
        with(binding.rvSettings) {
            adapter = this@SettingsFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

}
