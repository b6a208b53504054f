/*
 * Inflates a header layout into this RelativeLayout, binds its six child views, and exposes three
 * optional click callbacks plus a title setter. The constructor looks the children up one by one
 * in a fixed order and records the id of each before its lookup, so a missing view ends in a
 * NullPointerException that names that resource. Once every child is found, it builds the binding
 * and posts one runnable per icon to widen that icon's touch area. It then wires each icon's click
 * to its callback. Callers may assign the callbacks at any time after construction, because they
 * are read only when a click happens.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import bravevel.mp3cutter.musiceditor.R

import strings.StringDecoder

import com.android.billingclient.api.m0_2

import views.ViewFinder as ViewLookup

import app.ui2.OutputHeaderAdapter

import databinding.OutputHeaderBinding

class OutputHeaderView : RelativeLayout {

    /**
     * Assigned only at the end of the successful lookup chain; every other path through the
     * constructor throws, so a constructed instance always has it set.
     */
    private val binding: OutputHeaderBinding

    /**
     * Null means a tap on the sort icon does nothing; reassigning takes effect on the next tap
     * because the click lambda reads the property each time.
     */
    var sortCallback: (() -> Unit)? = null
    var multiplyCallback: (() -> Unit)? = null
    var searchCallback: (() -> Unit)? = null

    /**
     * Only the title is used, and it overwrites the count text on every call.
     */
    fun setData(headerBean: OutputHeaderAdapter.HeaderItem) {
        binding.audioCount.text = headerBean.title
    }

    /**
     * Passes null attributes so creation from code and from XML share the same constructor path.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // With attachToRoot false the inflated layout root itself is returned, not this view,
        // which the binding needs; it is then added as the single child.
        val inflate =
            LayoutInflater.from(getContext()).inflate(R.layout.view_output_header, this, false)
        addView(inflate)

        // Look up every child view; the id of the first missing one is reported in the exception
        var missingId = R.id.audio_count
        val audioCount = ViewLookup.findChildViewById(R.id.audio_count, inflate) as TextView?
        if (audioCount != null) {
            // Advancing missingId before each lookup is what makes the error precise: if the
            // search lookup returns null, the message names search, not multiply.
            missingId = R.id.multiply
            val multiply = ViewLookup.findChildViewById(R.id.multiply, inflate) as ImageView?
            if (multiply != null) {
                missingId = R.id.search
                val search = ViewLookup.findChildViewById(R.id.search, inflate) as ImageView?
                if (search != null) {
                    missingId = R.id.sort
                    val sort = ViewLookup.findChildViewById(R.id.sort, inflate) as ImageView?
                    if (sort != null) {
                        missingId = R.id.space_1
                        val space1 = ViewLookup.findChildViewById(R.id.space_1, inflate)
                        if (space1 != null) {
                            missingId = R.id.space_2
                            val space2 = ViewLookup.findChildViewById(R.id.space_2, inflate)
                            if (space2 != null) {
                                // The cast assumes the layout root is a ConstraintLayout; any
                                // other root fails with ClassCastException, not the
                                // NullPointerException below.
                                binding = OutputHeaderBinding(
                                    inflate as ConstraintLayout,
                                    audioCount,
                                    multiply,
                                    search,
                                    sort,
                                    space1,
                                    space2,
                                )

                                // Each button gets a touch area enlarged on all sides, set up once the parent is laid out
                                multiply.apply {
                                    // The same value is passed for all four sides. If the icon's
                                    // parent is not a View, nothing is posted and the icon keeps
                                    // its normal touch area but still gets its click listener.
                                    val expand = m0_2.h(10)
                                    (parent as? View)?.let { parentView ->
                                        parentView.post(
                                            TouchAreaExpandMultiply(
                                                this,
                                                expand,
                                                expand,
                                                expand,
                                                expand,
                                                parentView,
                                            )
                                        )
                                    }
                                }.setOnClickListener {
                                    // apply returns the icon itself, so this listener is set on
                                    // the multiply icon.
                                    multiplyCallback?.invoke()
                                }

                                // Same pattern as multiply. Each posted runnable adds its own
                                // delegate to the shared parent instead of replacing the previous
                                // one.
                                sort.apply {
                                    val expand = m0_2.h(10)
                                    (parent as? View)?.let { parentView ->
                                        parentView.post(
                                            TouchAreaExpandSort(
                                                this,
                                                expand,
                                                expand,
                                                expand,
                                                expand,
                                                parentView,
                                            )
                                        )
                                    }
                                }.setOnClickListener {
                                    sortCallback?.invoke()
                                }

                                search.apply {
                                    val expand = m0_2.h(10)
                                    (parent as? View)?.let { parentView ->
                                        parentView.post(
                                            TouchAreaExpandSearch(
                                                this,
                                                expand,
                                                expand,
                                                expand,
                                                expand,
                                                parentView,
                                            )
                                        )
                                    }
                                }.setOnClickListener {
                                    searchCallback?.invoke()
                                }
                                // The only successful exit; reaching the code after the nested ifs
                                // means some lookup returned null.
                                return
                            }
                        }
                    }
                }
            }
        }
        // Gives the full package:type/entry name of the first missing id for the exception
        // message.
        val resourceName = inflate.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
