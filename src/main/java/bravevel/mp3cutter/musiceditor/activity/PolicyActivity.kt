/*
 * Chooses privacy or terms from EXTRA_TYPE, then sets the title and loads the matching URL string
 * resource into the web view. The back button closes the screen through handleClick.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import bravevel.mp3cutter.musiceditor.R

/** Shows the privacy policy or the terms in a web view. */
class PolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        // Any type other than TYPE_TERMS shows the privacy policy, including a missing extra; for
        // example, type 5 gives privacy.
        val terms = intent.getIntExtra(EXTRA_TYPE, TYPE_PRIVACY) == TYPE_TERMS
        findViewById<TextView>(R.id.tv_title)!!.setText(if (terms) R.string.edt_term_policies else R.string.edt_privacy_policy)
        findViewById<View>(R.id.iv_back)!!.setOnClickListener { handleClick(this, it) }
        findViewById<WebView>(R.id.web_view)!!.loadUrl(getString(if (terms) R.string.terms_url else R.string.privacy_url))
    }

    companion object {
        const val EXTRA_TYPE = "policy_type"
        const val TYPE_PRIVACY = 0
        const val TYPE_TERMS = 1

        fun start(context: Context, type: Int) {
            val intent = Intent(context, PolicyActivity::class.java).putExtra(EXTRA_TYPE, type)
            // From a context that is not an activity, startActivity needs the new-task flag.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** The back button closes the screen. */
        fun handleClick(activity: PolicyActivity, view: View) {
            // Clicks on any other view are ignored.
            if (view.id == R.id.iv_back) activity.finish()
        }
    }
}
