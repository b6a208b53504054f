package verify

import android.content.Context
import kotlin.random.Random
import kotlin.system.exitProcess

object PackageChecker {
    val random: Random = Random(System.currentTimeMillis())

    // Reads the app's first signing certificate the same way app.security.SignatureGuard does
    // (empty when the package manager is proxied or the application class does not look genuine).
    fun readSource(context: Context): String = app.security.SignatureGuard.getSignature(context)

    fun fail(): Nothing {
        exitProcess(0)
    }
}
