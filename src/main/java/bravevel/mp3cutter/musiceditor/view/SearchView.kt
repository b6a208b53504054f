/*
 * A search bar that inflates its layout into itself, lazily binds five child views and attaches
 * listeners to the query field and the search button. The companion's static functions take a
 * SearchView and work on its binding: they slide the icon, toggle the hint and search button, show
 * or hide the keyboard and clear the query. The view's state is its binding and the stored hint
 * text. The layout must be inflated before the binding is first read, or the lookups fail.
 */
package bravevel.mp3cutter.musiceditor.view

import actions.SearchAnimationAction
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import databinding.SearchBinding
import listeners.SearchBackKeyListener
import listeners.SearchClickListener
import listeners.SearchEditorActionListener
import listeners.SearchEndAction
import listeners.SearchFocusListener
import listeners.SearchStartAction
import listeners.SearchTextWatcher
import strings.StringDecoder
import app.ui.util.Analytics
import util.KeyboardUtils
import app.ui.util.ViewBoundsUtil
import views.ViewFinder as ChildViews

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_FLAGS
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stored so that onFocusChange can put it on the query field while the field has focus. It
     * stays null until setHintText is called.
     */
    private var hintText: CharSequence? = null
    /**
     * First read in init, right after inflation. Any child that is not found ends in a
     * NullPointerException instead of a partial binding.
     */
    private val binding: SearchBinding by lazy {
        // Each lookup records its id first, so a missing view can be named in the exception
        var missingId = R.id.hint_layout
        // hint_layout is only checked for presence. It is not passed into SearchBinding.
        if ((ChildViews.find(R.id.hint_layout, this) as LinearLayout?) != null) {
            missingId = R.id.hint_text
            val hintTextView = ChildViews.find(R.id.hint_text, this) as TextView?
            if (hintTextView != null) {
                missingId = R.id.icon
                val icon = ChildViews.find(R.id.icon, this) as ImageView?
                if (icon != null) {
                    missingId = R.id.query
                    val query = ChildViews.find(R.id.query, this) as EditText?
                    if (query != null) {
                        missingId = R.id.search
                        val search = ChildViews.find(R.id.search, this) as ImageView?
                        if (search != null) {
                            return@lazy SearchBinding(this, hintTextView, icon, query, search)
                        }
                    }
                }
            }
        }
        // Turns the id of the failed lookup into its full resource name. For example, if query is
        // absent, missingId is R.id.query.
        val resourceName = resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }


    init {
        // Must run before the first read of binding, because the lazy lookups search this view's
        // children.
        inflate(context, R.layout.view_search, this)
        // Each listener gets this view, so one listener instance serves one SearchView.
        binding.search.setOnClickListener(SearchClickListener(this))
        binding.query.setOnEditorActionListener(SearchEditorActionListener())
        binding.query.setBackKeyListener(SearchBackKeyListener(this))
        binding.query.setOnFocusChangeListener(SearchFocusListener(this))
    }

    fun getEidtTextView(): EditText {
        return binding.query
    }

    fun getSearchText() = binding.query.text.toString()

    /**
     * Each call adds another watcher. Earlier watchers are never removed.
     */
    fun addQueryTextListener(listener: QueryTextListener) {
        binding.query.addTextChangedListener(
            SearchTextWatcher(
                listener,
                this
            )
        )
    }

    /**
     * Returns early while the query has focus, so the hint never reappears while the user types.
     * Otherwise it swaps the search button for the icon and animates the icon back to full alpha
     * and zero offset over 500 ms, with a slight overshoot.
     */
    fun updateHintVisibility() {
        if (binding.query.hasFocus()) {
            return
        }
        binding.hintText.visibility = VISIBLE
        binding.search.visibility = INVISIBLE
        binding.icon.visibility = VISIBLE
        // Clears any running animation so it cannot fight the new one.
        binding.icon.clearAnimation()
        binding.icon.animate().alpha(1f)
            .translationX(0f)
            .withLayer()
            .setInterpolator(OvershootInterpolator(0.8f))
            .setDuration(500L)
            .withStartAction(SearchStartAction(this, 0))
            .start()
    }


    fun setHintText(hint: CharSequence) {
        hintText = hint
        binding.hintText.text = hint
    }

    companion object {
        private const val DEFAULT_FLAGS = 0

        @JvmStatic
        fun onFocusChange(view: SearchView, hasFocus: Boolean) {
            // The analytics event is logged only when focus is gained.
            if (hasFocus) {
                Analytics.logEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            view.isSelected = hasFocus
            val isEmpty = TextUtils.isEmpty(view.binding.query.text)
            // Focused with an empty query: hide the hint and slide the icon onto the search
            // button. For example, icon.x 16 and search.x 300 give a translationX target of 284.
            if (hasFocus && isEmpty) {
                view.binding.hintText.visibility = INVISIBLE
                val distance = view.binding.search.x - view.binding.icon.x

                view.binding.icon.clearAnimation()
                view.binding.icon.animate()
                    .translationX(distance.toFloat())
                    .withLayer()
                    .setInterpolator(OvershootInterpolator(0.8f))
                    .setDuration(500L)
                    .withStartAction(SearchAnimationAction(view, 1))
                    .withEndAction(SearchEndAction(view, 0))
                    .start()
            } else if (isEmpty) {
                // Losing focus with an empty query restores the hint. If text remains, the icon
                // and hint are left as they are.
                view.updateHintVisibility()
            }
            // The field gets the stored hint only while focused. Otherwise null is passed.
            ViewBoundsUtil.applyHint(
                view.binding.query,
                if (hasFocus) view.hintText.toString() else null,
                com.google.android.material.internal.g_2.b(R.dimen.sp_14, view),
                com.google.android.material.internal.g_2.b(R.dimen.dp_3, view)
            )
            // isEmpty was read before any change above: empty shows the grey search icon, any text
            // shows the clear icon.
            view.binding.search.setImageResource(
                when (isEmpty) {
                    true -> R.drawable.ic_search_grey
                    else -> R.drawable.ic_search_clear
                }
            )
            if (hasFocus) {
                // The keyboard is only shown here. Hiding goes through hideKeyboard.
                KeyboardUtils.show(view.binding.query)
            }
        }

        @JvmStatic
        fun hideKeyboard(view: SearchView) {
            // Focus is cleared before the keyboard is hidden, so the field is no longer focused
            // once the keyboard closes.
            view.binding.query.clearFocus()
            KeyboardUtils.hide(view.binding.query)
        }

        @JvmStatic
        fun showSearchIcon(view: SearchView) {
            view.binding.icon.visibility = INVISIBLE
            view.binding.search.visibility = VISIBLE
        }

        @JvmStatic
        fun clearQuery(view: SearchView) {
            // Does nothing when the query is already empty. updateHintVisibility still returns
            // early if the field keeps focus.
            if (!TextUtils.isEmpty(view.binding.query.text)) {
                view.binding.query.setText("")
                view.updateHintVisibility()
            }
        }

        @JvmStatic
        fun resetHintPosition(view: SearchView) {
            // Snaps the icon back to its rest position with no animation.
            view.binding.icon.translationX = 0f
            view.binding.icon.visibility = VISIBLE
        }

        @JvmStatic
        fun hideHintLayout(view: SearchView) {
            // The icon is made visible but fully transparent. A later updateHintVisibility fades
            // it back to alpha 1.
            view.binding.icon.alpha = 0f
            view.binding.icon.visibility = VISIBLE
            view.binding.search.visibility = INVISIBLE
        }
    }

}
