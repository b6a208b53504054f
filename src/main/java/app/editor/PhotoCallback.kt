package app.editor

import android.content.Intent
import app.adapter.PhotoAdapter

/** Lets the user pick an image; the result comes back to FeedbackFragment.onActivityResult (1002). */
class PhotoCallback(private val fragment: FeedbackFragment) : PhotoAdapter.Callback {
    override fun onAddPhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, 1002)
    }
}
