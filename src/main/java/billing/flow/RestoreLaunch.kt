package billing.flow

import androidx.fragment.app.FragmentActivity

/** After a restore that found purchases: the billing page is done. */
fun FragmentActivity.restoreLaunch() {
    finish()
}
