package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import bravevel.mp3cutter.musiceditor.R

/** The header card shown above the FAQ tabs in comfort mode. */
class FAQComfortView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_faq_comfort, this, true)
    }
}
