package app.listeners

import android.text.Editable
import android.text.TextWatcher
import app.stream.LatestStreamFactory
import bravevel.mp3cutter.musiceditor.activity.SearchActivity

/** The search screen's query: updates its icons and sends the text down the search stream to the result lists. */
class SearchTextWatcher(private val activity: SearchActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        activity.updateIcons(text)
        LatestStreamFactory.SUBJECT.onNext(text)
    }
}
