/*
 * Runs two integrity checks in onCreate, then installs a back handler that finishes only when the
 * intent's boolean extra is true. Each check calls onTampered on its own checker when the slice
 * differs or any exception occurs. The content is a LoadingFragment given the activity's extras,
 * and finish re-enables touches on the window first.
 */
package bravevel.mp3cutter.musiceditor.ad.full.billing

import ae.SignatureCheck
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import base.BaseActivity as SingleFragmentActivity
import strings.StringDecoder
import app.loading.LoadingFragment
import java.util.Arrays
import kd.TamperCheck

/**
 * Hosts the loading fragment; back press only closes it when the intent allows it.
 */
class BillingAdLoadingActivity : SingleFragmentActivity() {

    companion object {
        /**
         * Intent extra key; when the extra is absent it reads as false, so back press does
         * nothing.
         */
        private val EXTRA_ALLOW_BACK = StringDecoder.decode("", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Compares a slice of the checked value with the expected bytes; on even
        // milliseconds only a prefix of random length is compared.
        try {
            // substring(101, 132) yields 31 characters; a shorter value throws and lands in the
            // catch.
            val signature = SignatureCheck.getSignature(this).substring(101, 132)
            val bytes = signature.toByteArray()
            val expected = "".toByteArray()
            if (System.currentTimeMillis() % 2 == 0L) {
                // nextInt's upper bound is exclusive and the loop is inclusive: a 31-byte slice
                // gives end 0 to 14, so 1 to 15 bytes are compared.
                val end = SignatureCheck.random.nextInt(0, bytes.size / 2)
                var matches = true
                for (i in 0..end) {
                    if (bytes[i] != expected[i]) {
                        matches = false
                        break
                    }
                }
                if (!matches) {
                    SignatureCheck.onTampered()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                SignatureCheck.onTampered()
            }
        } catch (e: Exception) {
            // Any exception, not just a mismatch, reports tampering.
            e.printStackTrace()
            SignatureCheck.onTampered()
        }

        try {
            // Same check against TamperCheck, on the slice from 1592 to 1623.
            val signature = TamperCheck.getSignature(this).substring(1592, 1623)
            val bytes = signature.toByteArray()
            val expected = "".toByteArray()
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = TamperCheck.random.nextInt(0, bytes.size / 2)
                var matches = true
                for (i in 0..end) {
                    if (bytes[i] != expected[i]) {
                        matches = false
                        break
                    }
                }
                if (!matches) {
                    TamperCheck.onTampered()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                TamperCheck.onTampered()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TamperCheck.onTampered()
        }

        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (intent.getBooleanExtra(EXTRA_ALLOW_BACK, false)) {
                        finish()
                    }
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun finish() {
        // Touches are re-enabled on the window before the normal finish.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        super.finish()
    }

    override fun createFragment(): Fragment =
        LoadingFragment().apply {
            // Forwards every extra, including the back flag, to the fragment.
            arguments = intent.extras
        }

    override fun getFragmentTag(): String = LoadingFragment::class.java.simpleName
}
