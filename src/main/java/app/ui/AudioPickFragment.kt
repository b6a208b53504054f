/*
 * Search screen that, when backed by AudioPickMultiSearchViewModel, lets the user toggle songs
 * into a selection store, shows each song's pick order, and returns the picks to the hosting
 * activity. A string argument decides which view model initViewModel builds, and most multi-pick
 * behaviour is skipped for the other view models. Each toggle builds a SongQuery that is
 * dispatched to the view model, and the resulting state comes back through onResultLoaded and
 * applyResult to style the confirm button. The selection panel is created in onViewCreated and
 * released in onDestroy; the view model observes the fragment lifecycle from initViewModel until
 * onDestroy.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.storage.AudioStore
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.SelectedPanelManager
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickMultiSearchViewModel
import base.BaseViewModel
import coroutines.Coroutines
import dev.android.player.framework.data.model.Song
import listener.ProgressClickListener
import preview.PreviewPlayer
import app.query.SongQuery
import app.query.SortOrder
import strings.StringDecoder
import viewmodels.RingtoneListViewModel
import viewmodels.RingtoneSearchViewModel
import app.ringtone.SearchRingtoneDeviceViewModel

class AudioPickFragment: BaseSearchFragment(),
BaseAudioItemView.SelectionItemListener {

    /**
     * Registered in onCreate with this fragment as owner, so the dispatcher drops it when the
     * fragment is destroyed; an expanded panel absorbs the first back press, otherwise the whole
     * activity closes.
     */
    val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (panelManager?.panelState == SelectedPanelManager.PanelState.EXPANDED){
                panelManager?.collapse()
            }else{
                requireActivity().finish()
            }
        }
    }
    /**
     * Stays null unless the multi-pick view model is in use, and is set back to null in onDestroy,
     * so every use goes through a safe call.
     */
    var panelManager: SelectedPanelManager? = null
    override fun onSongSelected(i: Int, song: Song) {
        val viewModel = viewModel as? AudioPickMultiSearchViewModel ?: return
        viewModel.let {
            it.songStore.toggle(song)
            // The size is read after the toggle, so with maxCount 10 and 9 songs now selected, 10
            // == 9 + 1 makes limit true and the query carries sort -1 instead of the clicked
            // index.
            val limit = it.maxCount == it.songStore.selectedSongs().value.size + 1
            val sort = if (limit) -1 else i
            val button = it.buildButtonState()
            val query = SongQuery(
                sortOrder = SortOrder(sort, null),
                filter = button,
                pinned = it.songStore.selectedSongs().value.isNotEmpty())
            viewModel.dispatch(BaseViewModel.StateEvent(query, 11))
        }
    }

    /**
     * The argument is compared with three decoded strings in order and the first match picks the
     * view model; any other value falls through to RingtoneSearchViewModel.
     */
    override fun initViewModel(bundle: Bundle?) {
        val arguments = arguments?.getString( StringDecoder.decode("", ""), "")
        viewModel = when(arguments) {
            StringDecoder.decode("", "") -> ViewModelProvider(this, SearchRingtoneDeviceViewModel.Factory()).get(SearchRingtoneDeviceViewModel::class.java)
            StringDecoder.decode("", "") -> ViewModelProvider(this, AudioPickMultiSearchViewModel.ViewModelFactory()).get(
                AudioPickMultiSearchViewModel::class.java)
            StringDecoder.decode("", "") -> ViewModelProvider(this, RingtoneListViewModel.Factory()).get(RingtoneListViewModel::class.java)
            else -> ViewModelProvider(this, RingtoneSearchViewModel.Factory()).get(RingtoneSearchViewModel::class.java)
        }
        // Only the multi-pick view model observes the lifecycle, and onDestroy removes it with the
        // same type check.
        if (viewModel is AudioPickMultiSearchViewModel){
            lifecycle.addObserver(viewModel as? AudioPickMultiSearchViewModel ?: return)
        }
    }

    /**
     * A non-positive order is treated as unselected and yields null, as does any other view model.
     */
    override fun selectionNumber(song: Song): Int? {
        return (viewModel as? AudioPickMultiSearchViewModel)?.let {
            val value = it.songStore.orderOf(song)
            if (value > 0) value else null
        }
    }

    /**
     * Without a filter the button is left as it was; a null visible flag disables it and a null
     * ratio gives alpha 0.5.
     */
    override fun onResultLoaded(state: SongQuery) {
        val button = state.filter ?: return
        binding.confirmButton.isEnabled = button.visible ?: false
        binding.confirmButton.alpha = button.ratio ?: 0.5f
        // Only an explicit true shows the locked icon; false or null clears every compound
        // drawable.
        if (button.locked == true){
            binding.confirmButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_pro_need, 0, 0, 0)
            binding.confirmButton.compoundDrawablePadding = com.android.billingclient.api.m0_2.h(6)
        }else{
            binding.confirmButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    override fun onSongPlayRequested(i: Int, song: Song) {
        super.onSongPlayRequested(i, song)
        // Runs after the base handling so the panel redraws with the new playback request.
        panelManager?.refresh()
    }

    override fun applyResult(state: SongQuery) {
        // A null flag leaves the button untouched; true gives enabled at full opacity, false gives
        // disabled at 0.4.
        val value = state.explicit ?: return

        binding.confirmButton.apply {
            isEnabled = value
            alpha = if (value) 1.0f else 0.4f
        }
    }

    /**
     * Only sets the activity result and does not finish it; any exception is printed and
     * swallowed, leaving the earlier result in place.
     */
    fun sendResult(){
        try {
            if (arguments?.getString( StringDecoder.decode("", "")) == StringDecoder.decode("", "")){
                val viewModel = viewModel as? AudioPickMultiSearchViewModel ?: return
                Intent().let {
                    // The selection is copied into a fresh ArrayList because the intent extra
                    // needs that type.
                    val array = arrayListOf<Song>().apply {addAll(viewModel.songStore.selectedSongs().value)}
                    it.putParcelableArrayListExtra( StringDecoder.decode("", ""), array)
                    requireActivity().setResult(Activity.RESULT_OK, it)
                }
            }
        }catch (e: Exception){e.printStackTrace()}
    }

    override fun onSongAction(i: Int, song: Song?) {
        super.onSongAction(i, song)
    }

    override fun getLastIndex(): Int {
        return (viewModel as? AudioPickMultiSearchViewModel)?.let {
            // With startPosition 3 and two songs selected this gives 4; an empty selection gives
            // startPosition - 1, and other view models give 0.
            it.startPosition + it.songStore.selectedSongs().value.size - 1
        } ?: 0
    }

    override fun getMaxSelectCount(): Int {
        // Other view models fall back to a limit of 10.
        return (viewModel as? AudioPickMultiSearchViewModel)?.maxCount ?: 10
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val value = requireActivity().onBackPressedDispatcher
        value.addCallback(this, backPressCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (viewModel is AudioPickMultiSearchViewModel){
            lifecycle.removeObserver(viewModel as? AudioPickMultiSearchViewModel ?: return)
        }
        panelManager?.let {
            it.release()
            panelManager = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops and the callback is cleared so the preview player holds no reference to a
        // paused fragment.
        PreviewPlayer.stop()
        PreviewPlayer.callback = null
    }

    override fun onResume() {
        super.onResume()
        if (viewModel is AudioPickMultiSearchViewModel && context != null){
            val viewModel = viewModel as AudioPickMultiSearchViewModel
            // The pending action runs only when this check passes, but it is cleared either way,
            // so it runs at most once.
            if (androidx.datastore.preferences.protobuf.w0.i()){
                viewModel.pendingAction?.invoke()
            }
            viewModel.pendingAction = null
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val viewModel = viewModel as? AudioPickMultiSearchViewModel
        // The confirm button is shown only when the view model's liked value matches the decoded
        // string.
        if (viewModel != null && viewModel.liked.equals(StringDecoder.decode("", ""))){
            binding.confirmButton.visibility = View.VISIBLE
            binding.confirmButton.setOnClickListener(ProgressClickListener(this, 2))
        }
        if(this.viewModel is AudioPickMultiSearchViewModel){
            // Panel that lists the picked songs
            val manager = SelectedPanelManager(
                context = requireContext(),
                root = binding.coordinatorLayout,
                lifecycleOwner = this,
                anchorView = this,
                style = PanelStyle.INSTANCE,
                callback = PanelActionListener(this),
                actionSource = StringDecoder.decode("", "")
            )
            panelManager = manager
            // The stored flag defaults to the view model's multiSelect value when nothing is
            // saved.
            manager.savedFlag = AudioStore.Provider.read(StringDecoder.decode("", ""), (viewModel as? AudioPickMultiSearchViewModel)?.multiSelect ?: false)
            // Collects selection changes in lifecycleScope, so collection ends with the fragment.
            Coroutines.launch(lifecycleScope, null, null, ObserveSelectionJob(this, null), 3)
            panelManager?.closeListener = PanelCloseListener(this)
            panelManager?.stateListener = PanelStateListener(this)
        }
    }

    companion object {
        const val MODE_NONE = 0
    }
}
