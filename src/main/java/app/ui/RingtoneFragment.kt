/*
 * Shows a scrolling list whose rows are picked by item class, above three header item views, all
 * driven by a RingtoneViewModel. The view model is created and loaded in initViewModel, binders
 * and the MultiTypeAdapter are built in setupViews, and observeViewModel applies each state event:
 * it replaces list items, fills headers, shows messages, and starts permission requests, settings,
 * contact search or ringtone selection. These launches go through launchers registered at
 * construction, whose results go back to the view model. updateHeaderVisibility sets the app bar
 * scroll behaviour from the current items, and lifecycle overrides pause, resume and stop the
 * loading animation.
 */
package app.ui

import adapter.register
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.toast.ToastCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import app.ringtone.RingtoneViewModel
import strings.StringDecoder
import app.ui.util.Analytics
import app.ui.util.isViewInvalid
import app.ui2.ContactAudioBinder
import app.ui2.ContactPermissionFirstTimeAdapter
import app.ui2.ContactPermissionManual2Adapter
import app.ui2.ContactPermissionManualAdapter
import app.ui2.ContactSectionAdapter
import app.ui2.ContactsEmptyAdapter
import app.ui2.EmptyBinder
import bravevel.mp3cutter.musiceditor.activity.ContactSearchActivity
import bravevel.mp3cutter.musiceditor.activity.RingtoneSelectionActivity
import bravevel.mp3cutter.musiceditor.databinding.FragmentRingtoneBinding
import bravevel.mp3cutter.musiceditor.model.ContactAudioData
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.appbar.AppBarLayout
import models.ClientConfig
import models.DefaultStringWrapper
import models.IntValue
import models.ServerConfig
import models.StringTriple
import models.StringWrapper

class RingtoneFragment : BaseFragment<FragmentRingtoneBinding>() {

    /**
     * Null until initViewModel runs; every use goes through ?., so clicks or results arriving
     * earlier do nothing.
     */
    var viewModel: RingtoneViewModel? = null

    /**
     * Assigned in setupViews and read by the observer on every items update, so setupViews must
     * run before any state carrying items arrives, or the lateinit read throws.
     */
    lateinit var adapter: MultiTypeAdapter

    // Sections
    lateinit var sectionBinder: ContactSectionAdapter
    lateinit var contactBinder: ContactAudioBinder
    lateinit var footerBinder: ContactsEmptyAdapter
    lateinit var emptyBinder: EmptyBinder

    /**
     * These three render the permission rows: StringTriple items ask for permission, while
     * ClientConfig and ServerConfig items send the user to app settings.
     */
    lateinit var ringtoneBinder: ContactPermissionFirstTimeAdapter
    lateinit var notificationBinder: ContactPermissionManualAdapter
    lateinit var alarmBinder: ContactPermissionManual2Adapter

    /**
     * Registered in a property initializer so registration happens when the fragment is
     * constructed, before it starts, as the Activity Result API requires; the map of granted flags
     * goes to the view model.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        viewModel?.onPermissionResult(requireContext(), result)
    }

    /**
     * Shared by both ringtone selection paths in the observer, and forwards every result,
     * cancelled ones included, since no result code is checked here.
     */
    val ringtoneLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        viewModel?.onRingtoneResult(requireContext(), result)
    }

    /**
     * Only RESULT_OK results are forwarded, so a cancelled search leaves the view model untouched.
     */
    val contactSearchLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            viewModel?.onContactSelected(requireContext(), result)
        }
    }

    override fun createBinding(inflater: LayoutInflater) =
        FragmentRingtoneBinding.inflate(inflater)


    override fun initViewModel(savedInstanceState: Bundle?) {
        // Scoped to this fragment, so a recreated fragment gets the same instance back; loadItems
        // still runs on every call.
        val model = ViewModelProvider(this)[RingtoneViewModel::class.java]
        viewModel = model
        model.loadItems(requireContext())
    }

    override fun setupViews() {
        sectionBinder = ContactSectionAdapter()

        // A tap on any contact row opens contact search; the tapped item is not passed on.
        contactBinder = ContactAudioBinder().apply {
            onClick = { item ->
                viewModel?.openContactSearch()
            }
            onDismiss = { item -> }
        }

        footerBinder = ContactsEmptyAdapter()

        emptyBinder = EmptyBinder()

        ringtoneBinder = ContactPermissionFirstTimeAdapter().apply {
            onAllow = {
                viewModel?.requestPermission()
            }
        }

        notificationBinder = ContactPermissionManualAdapter().apply {
            onOpenSettings = {
                viewModel?.openAppSettings()
            }
        }

        alarmBinder = ContactPermissionManual2Adapter().apply {
            onOpenSettings = {
                viewModel?.openAppSettings()
            }
        }

        // Rows are bound by item class, so the view model's list may mix these seven classes and
        // each item must be one of them.
        adapter = MultiTypeAdapter().apply {
            register(StringWrapper::class.java, sectionBinder)
            register(ContactAudioData::class.java, contactBinder)
            register(DefaultStringWrapper::class.java, footerBinder)
            register(IntValue::class.java, emptyBinder)


            register(StringTriple::class.java, ringtoneBinder)
            register(ClientConfig::class.java, notificationBinder)
            register(ServerConfig::class.java, alarmBinder)
        }

        binding!!.rvContacts.run {
            adapter = this@RingtoneFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        binding!!.ivSearch.setOnClickListener {
            viewModel?.openContactSearch()
        }

        binding!!.ivSearch.visibility = View.VISIBLE
    }

    override fun observeViewModel() {
        viewModel?.state?.observe(viewLifecycleOwner) { event ->
            if (isViewInvalid(binding)) return@observe
            // Events with null content are skipped.
            val state = event.content as RingtoneViewModel.UiState? ?: return@observe

            state.items?.let {
                // The whole list is replaced and every row rebound; there is no diffing.
                adapter.items = it
                adapter.notifyDataSetChanged()

                updateHeaderVisibility(it)

                if (!isViewInvalid(binding)) {
                    // The bottom shadow shows only while at least one ServerConfig row is in the
                    // list.
                    val hasAudio = it.any { item -> item is ServerConfig }
                    binding!!.bottomShadowMask.visibility =
                        if (hasAudio) View.VISIBLE else View.GONE
                }
            }

            state.headerData?.let {
                binding!!.ringtoneItem.setData(it, ItemDataHandler2(this))
            }

            state.contactsData?.let {
                // contactsData carries its own visibility flag; when hidden, setData is skipped
                // and the view keeps its previous data.
                if (!it.visible) {
                    binding!!.alarmItem.visibility = View.GONE
                } else {
                    binding!!.alarmItem.visibility = View.VISIBLE
                    binding!!.alarmItem.setData(it, ItemDataHandler2(this))
                }
            }

            state.ringtoneData?.let {
                binding!!.notificationItem.setData(it, ItemDataHandler2(this))
            }

            state.toastMessage?.let {
                ToastCompat.c(requireContext(), true, it).d()
            }

            // Before launching, one of two analytics events is logged: the first when no rationale
            // would be shown for either permission, the second otherwise. Both permissions are
            // then requested together, and the outcome arrives in permissionLauncher.
            if (state.requestPermissions == true && !isViewInvalid(binding)) {
                val perms = arrayOf(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                if (!shouldShowRequestPermissionRationale(StringDecoder.decode("", "")) &&
                    !shouldShowRequestPermissionRationale(StringDecoder.decode("", ""))
                ) {
                    Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } else {
                    Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                permissionLauncher.launch(perms)
            }

            // Any exception from building or starting this intent, such as no activity being able
            // to handle it, is printed and swallowed so the rest of this state is still applied.
            if (state.openSettings == true) {
                try {
                    val intent = Intent(StringDecoder.decode("", "")).apply {
                        data = Uri.fromParts(
                            StringDecoder.decode("", ""),
                            requireContext().packageName,
                            null
                        )
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The launch happens for every state that arrives with this flag true.
            if (state.openContactSearch == true) {
                val intent = Intent(requireContext(), ContactSearchActivity::class.java)
                contactSearchLauncher.launch(intent)
            }

            // Both selection paths use ringtoneLauncher: this one passes only the type as an
            // extra, the next builds its intent from the contact's id, name and current ringtone
            // uri.
            state.ringtoneSelection?.let {
                val intent = Intent(requireContext(), RingtoneSelectionActivity::class.java)
                intent.putExtra(StringDecoder.decode("", ""), it.type)
                ringtoneLauncher.launch(intent)
            }

            state.contactRingtoneSelection?.let {
                ringtoneLauncher.launch(
                    RingtoneSelectionActivity.newIntent(
                        requireContext(),
                        it.contactId,
                        it.displayName,
                        it.ringtoneUri
                    )
                )
            }

            state.successMessage?.let {
                ToastCompat.c(requireContext(), true, it).d()
            }

            // Error toasts pass false where the other two messages pass true.
            state.errorMessage?.let {
                ToastCompat.c(requireContext(), false, it).d()
            }

            // showFooter drives the search icon, not a footer row.
            state.showFooter?.let { showFooter ->
                if (!isViewInvalid(binding))
                    binding!!.ivSearch.visibility = if (showFooter) View.VISIBLE else View.GONE
            }

            state.isLoading?.let { isLoading ->
                if (!isViewInvalid(binding)) {
                    with(binding!!.loadingContacts) {
                        // Showing the loader sets the view visible before starting playback;
                        // hiding cancels first, then hides and clears.
                        if (isLoading) {
                            visibility = View.VISIBLE
                            kotlinx.coroutines.flow.internal.b_2.b(this, StringDecoder.decode("", ""))
                            playAnimation()
                        } else {
                            cancelAnimation()
                            visibility = View.GONE
                            clearAnimation()
                        }
                    }
                }
            }
        }
    }

    /**
     * Three-way check: with permission granted the view model is updated; otherwise a stored true
     * under KEY shows the denied state; otherwise a new request is made, which reaches the
     * observer's requestPermissions path. Headers are then recomputed from a copy of the items.
     */
    override fun checkPermissions() {
        if (!shouldShowRequestPermissionRationale(StringDecoder.decode("", ""))) {
            shouldShowRequestPermissionRationale(StringDecoder.decode("", ""))
        }
        viewModel?.let { model ->
            val context = requireContext()
            if (model.hasPermission(context)) {
                model.updatePermission(context, true)
            } else if (model.prefs().getBoolean(RingtoneViewModel.KEY, false)) {
                model.showPermissionDenied()
            } else {
                model.requestPermission()
            }
        }
        updateHeaderVisibility(viewModel?.items?.toList())
    }

    // Lets the headers scroll only when the list holds contacts or permission items
    fun updateHeaderVisibility(items: List<Any>?) {
        // Does nothing if the view is gone, items are null or there is no view model.
        if (!isViewInvalid(binding) && items != null) {
            val model = viewModel ?: return
            val hasPermission = model.hasPermission(requireContext())
            val hasContacts = items.any { it is ContactAudioData || it is StringWrapper }
            val hasAudio = items.any { it is ClientConfig || it is ServerConfig }

            if (!isViewInvalid(binding)) {
                val ringtoneParams =
                    binding!!.ringtoneHeader.layoutParams as AppBarLayout.LayoutParams
                val footerParams =
                    binding!!.contactsHeader.layoutParams as AppBarLayout.LayoutParams

                // Any ClientConfig or ServerConfig item makes the top header collapse on scroll
                // whatever the permission state; for example, a list of only ContactAudioData
                // items collapses with permission granted, but stays fixed without it.
                if (hasAudio || (hasPermission && hasContacts)) {
                    ringtoneParams.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    footerParams.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                } else {
                    // Keep both headers fixed
                    ringtoneParams.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
                    footerParams.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
                }

                // Assigning the params back makes the view lay out again so the new flags take
                // effect.
                binding!!.ringtoneHeader.layoutParams = ringtoneParams
                binding!!.contactsHeader.layoutParams = footerParams
            }
        }
    }

    /**
     * The animation is stopped before super.onDestroyView; any exception here, such as a null
     * binding, is logged so super still runs.
     */
    override fun onDestroyView() {
        try {
            binding!!.run {
                loadingContacts.cancelAnimation()
                loadingContacts.clearAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logError(e)
        }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Pauses only a running animation, so onResume continues it from where it stopped.
        if (binding!!.loadingContacts.isAnimating) {
            binding!!.loadingContacts.pauseAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isViewInvalid(binding)) {
            // Resumes only while the loader is visible, so a hidden loader stays stopped.
            if (binding!!.loadingContacts.visibility == View.VISIBLE) {
                binding!!.loadingContacts.resumeAnimation()
            }

            // Re-check contacts permission and refresh state
            if (viewModel?.pendingRefresh == true) {
                val hasPerm = viewModel?.hasPermission(requireContext()) ?: false
                if (hasPerm) {
                    Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } else {
                    Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                viewModel?.pendingRefresh = false
                updateHeaderVisibility(viewModel?.items?.toList())
            }

            // Refresh contacts list
            viewModel?.loadItems(requireContext())

            // Rechecks on every resume, so a permission granted in system settings is picked up
            // when the user comes back.
            if (viewModel?.hasPermission(requireContext()) == true) {
                viewModel?.updatePermission(requireContext(), true)
            }
        }
    }
}
