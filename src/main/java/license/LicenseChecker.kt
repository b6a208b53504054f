package license

import android.content.Context
import app.security.SignatureGuard
import kotlin.random.Random
import kotlin.system.exitProcess

/** The licence check of the timer dialog: the app's signing certificate as a string, and the halt its mismatch
 *  ends in (as app.security.SignatureGuard). */
object LicenseChecker {
    val random = Random(System.currentTimeMillis())

    fun haltProcess(): Nothing {
        exitProcess(0)
    }

    fun getLicense(context: Context): String = SignatureGuard.getSignature(context)
}
