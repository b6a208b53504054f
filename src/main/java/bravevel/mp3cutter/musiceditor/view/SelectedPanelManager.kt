/*
 * Builds the panel's views in init, attaches a dim overlay and the sheet to root, and keeps both
 * in step with the AudioStore. refresh reloads the list and the count from
 * storage.selectedSongs(), hides the panel and fires closeListener when the selection empties,
 * then fires onSelectionChanged. AudioItemAdapter draws the rows with this object as their
 * listener, which sends removeSong and the row numbers back to storage. release unregisters from
 * AppConfig and detaches both views, so it must be called when the screen goes away.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.AudioItemAdapter
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.storage.AudioStore
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dev.android.player.framework.data.model.Song
import player.AppConfig

/**
 * The selected-songs panel of the pick screens: a bottom sheet over [root] whose header shows how many songs are
 * picked (tap: expand/collapse) and a confirm action ([callback]); expanded, it lists the picked songs, each with
 * its number, and a row's remove takes the song out of [storage].
 */
class SelectedPanelManager(
    val context: Context?,
    val root: ViewGroup,
    val lifecycleOwner: LifecycleOwner,
    val anchorView: Any?,
    val style: () -> Unit,
    val callback: () -> Unit,
    val actionSource: String
) : BaseAudioItemView.ItemListener, BaseAudioItemView.SelectionItemListener {

    enum class PanelState { EXPANDED, COLLAPSED }

    interface OnPanelStateChangeListener {
        fun onStateChanged(state: PanelState)
    }

    interface OnSlideListener {
        fun onSlide(offset: Float)
    }

    var panelState = PanelState.COLLAPSED
    var isChangingState = false
    /**
     * Provider.create gives the shared SongQueueStore, so this panel sees picks made by any screen
     * using it; savedFlag is a second name for this property.
     */
    var storage: AudioStore = AudioStore.Provider.create(actionSource, false)
    var savedFlag: AudioStore
        get() = storage
        set(value) {
            storage = value
        }
    var stateListener: OnPanelStateChangeListener? = null
    var slideListener: OnSlideListener? = null
    var closeListener: (() -> Unit)? = null
    var onPanelStateChanged: ((PanelState) -> Unit)? = null
    var onSelectionChanged: (() -> Unit)? = null

    private val rowBinder = AudioItemAdapter(this)
    val adapter = MultiTypeAdapter().apply { register(Song::class.java, rowBinder) }

    /**
     * An alpha of 128 out of 255 dims the screen about halfway, and a tap on the overlay collapses
     * the sheet.
     */
    var dimView: View? = View(context).apply {
        setBackgroundColor(Color.argb(128, 0, 0, 0))
        visibility = View.INVISIBLE
        setOnClickListener { collapse() }
    }
    var panelView: View? = LayoutInflater.from(context).inflate(R.layout.view_selected_panel, root, false)
    var titleView: TextView? = panelView!!.findViewById(R.id.panel_title)
    var expandedHeaderView: View? = panelView!!.findViewById(R.id.panel_expanded_header)
    var expandedContentView: View? = panelView!!.findViewById<RecyclerView>(R.id.panel_list).also {
        it.layoutManager = LinearLayoutManager(context)
        it.adapter = adapter
    }
    private val behavior = BottomSheetBehavior<View>()
    private val playerListener = PlayerErrorListener(this)

    init {
        root.addView(dimView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Reuses the layout params inflated against root and attaches the sheet behavior, which
        // acts only when root is a CoordinatorLayout. The dim view is added first, so the panel
        // draws above it.
        root.addView(panelView, CoordinatorLayout.LayoutParams(panelView!!.layoutParams).apply { behavior = this@SelectedPanelManager.behavior })
        // This is a 56 dp peek height, so at density 3.0 it is 168 px.
        behavior.peekHeight = (56 * root.resources.displayMetrics.density).toInt()
        behavior.addBottomSheetCallback(PanelSheetCallback(this))
        titleView!!.setOnClickListener(PanelToggleLambda(this))
        panelView!!.findViewById<View>(R.id.panel_confirm).setOnClickListener { callback() }
        AppConfig.addListener(playerListener)
        // closeListener and onSelectionChanged can only be set after construction, so this first
        // refresh notifies neither.
        refresh()
    }

    fun expand() {
        isChangingState = true
        style()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun collapse() {
        isChangingState = true
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /** Shows the picked songs; with none picked the panel closes. */
    fun refresh() {
        val songs = storage.selectedSongs().value
        adapter.items = songs
        adapter.notifyDataSetChanged()
        titleView?.text = context?.getString(R.string.selected_songs_count, songs.size)
        if (songs.isEmpty()) {
            // The visibility check makes closeListener fire once each time the selection empties,
            // not on every empty refresh, until the panel is shown again.
            if (panelView?.visibility == View.VISIBLE) {
                if (panelState == PanelState.EXPANDED) collapse()
                panelView?.visibility = View.GONE
                closeListener?.invoke()
            }
        } else {
            panelView?.visibility = View.VISIBLE
        }
        onSelectionChanged?.invoke()
    }

    fun release() {
        AppConfig.removeListener(playerListener)
        rowBinder.listener = null
        root.removeView(dimView)
        root.removeView(panelView)
    }

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_SELECTED

    /**
     * orderOf's 0 for a song that is not picked becomes null, and the second picked song gives 2.
     */
    override fun selectionNumber(song: Song): Int? = storage.orderOf(song).takeIf { it > 0 }

    /**
     * position is ignored: removal goes by song, and refresh then redraws the list and the count.
     */
    override fun removeSong(position: Int, song: Song) {
        storage.remove(song)
        refresh()
    }
}
