package dev.editor.billing.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dev.editor.billing.fragment.BillingFragment

/** Hosts the billing page; the intent's extras ("from", "show_trial") become its arguments. */
class BillingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, BillingFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
