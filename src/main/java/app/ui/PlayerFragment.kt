package app.ui

import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.ViewModelProvider
import app.ringtone.PlaybackViewModel
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.MultiManagerActivity
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputAllViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import dev.android.player.framework.data.model.Song
import dialog.SongDialog
import player.AppConfig

/**
 * An output page that plays its songs: a tap on a song plays it in the bar below the list, the bar's
 * button pauses and resumes, a swipe down hides the bar and a swipe up shows it again (MainActivity
 * hands the swipes on).
 */
abstract class PlayerFragment : BaseOutputFragment() {

    lateinit var viewModel: PlaybackViewModel

    var touchStartX = 0f
    var touchStartY = 0f
    var deltaX = 0f
    var deltaY = 0f
    var touchSlop = 0

    /** The play bar while it shows: what a swipe down hides. */
    var swipeDownTarget: View? = null

    private val playerListener = PlayerListener(this)
    private val errorReporter = PlayerErrorReporter(this)

    open fun getLayoutResId(): Int = 0

    open fun getTitleResId(): Int = 0

    open fun initViewModel() {
        viewModel = ViewModelProvider(this, PlaybackViewModel.Factory()).get(PlaybackViewModel::class.java)
    }

    /** Which output page this is, for the error reports: 0 all, 1 trim, 2 merge, 3 mix. */
    open fun getActivityType(): Int = 0

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_OUTPUT_ALL

    override fun createListViewModel(): BaseAudioMultiManagerViewModel =
        ViewModelProvider(this, AudioMultiManagerOutputAllViewModel.Factory()).get(AudioMultiManagerOutputAllViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        binding.playButton.setOnClickListener { if (AppConfig.isPlaying()) pausePlayer() else resumePlayer() }
    }

    override fun selectSong(position: Int, song: Song) = play(song)

    override fun previewSong(position: Int, song: Song) = play(song)

    /** The row's more icon: the song's sheet (rename, share, delete, details). */
    override fun onItemMore(position: Int, song: Song) {
        SongDialog.show(requireActivity(), song)
    }

    /** A long press opens the multi-manager on this page's list. */
    override fun onItemLongClick(position: Int, song: Song) = MultiManagerActivity.start(requireContext(), getActivityType())

    fun play(song: Song) {
        val path = song.path ?: return
        AppConfig.addListener(playerListener)
        AppConfig.addListener(errorReporter)
        viewModel.onRepeatModeListenerAdded()
        AppConfig.play(path, true)
        binding.playTitle.text = song.title
        binding.playContainer.visibility = View.VISIBLE
        swipeDownTarget = binding.playContainer
        binding.playButton.setImageResource(R.drawable.ic_item_pause)
    }

    fun pausePlayer() {
        AppConfig.pause()
        if (view != null) binding.playButton.setImageResource(R.drawable.ic_item_play)
    }

    fun resumePlayer() {
        AppConfig.resume()
        binding.playButton.setImageResource(R.drawable.ic_item_pause)
    }

    /** Whether the play bar shows, so that swipes and leaving the screen concern it. */
    fun canHandleSwipe(): Boolean = isAdded && view != null && binding.playContainer.visibility == View.VISIBLE

    fun onSwipe(down: Boolean) {
        if (down) {
            binding.playContainer.visibility = View.GONE
            swipeDownTarget = null
        } else if (AppConfig.playingPath != null) {
            binding.playContainer.visibility = View.VISIBLE
            swipeDownTarget = binding.playContainer
        }
    }

    /** Lets go of the player's callbacks. */
    fun releaseView() {
        AppConfig.removeListener(playerListener)
        AppConfig.removeListener(errorReporter)
        if (::viewModel.isInitialized) AppConfig.removeListener(viewModel)
    }

    override fun stopPlayback() {
        super.stopPlayback()
        swipeDownTarget = null
        if (view != null) binding.playButton.setImageResource(R.drawable.ic_item_play)
    }

    override fun onPageHidden() = releaseView()
}
