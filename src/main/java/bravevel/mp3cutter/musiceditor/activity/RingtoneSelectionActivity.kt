package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.RingtoneTabsFragment

/**
 * The ringtone selection screen: the outputs and the device's audio in tabs; the song picked there goes back to the
 * caller as a path (RESULT_PATH) with its mode, for a sound slot or for one contact.
 */
class RingtoneSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, RingtoneTabsFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    companion object {
        const val EXTRA_REQUEST_ID = "request_id"
        const val EXTRA_INSTANCE_ID = "instance_id"
        const val EXTRA_CONTACT_ID = "contact_id"
        const val EXTRA_CONTACT_NAME = "contact_name"
        const val EXTRA_CONTACT_RINGTONE = "contact_ringtone"
        const val RESULT_REQUEST_ID = "result_request_id"
        const val RESULT_PATH = "result_path"
        const val RESULT_MODE = "result_mode"
        const val RESULT_INSTANCE_ID = "result_instance_id"

        /** The screen opened to pick a ringtone for one contact. */
        fun newIntent(context: Context, contactId: String, displayName: String?, ringtoneUri: String?): Intent =
            Intent(context, RingtoneSelectionActivity::class.java)
                .putExtra(EXTRA_CONTACT_ID, contactId)
                .putExtra(EXTRA_CONTACT_NAME, displayName)
                .putExtra(EXTRA_CONTACT_RINGTONE, ringtoneUri)
    }
}
