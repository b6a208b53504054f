/*
 * Checks at runtime whether the app runs unaltered and ends the process if it does not.
 * getSignature returns an empty string when the package manager's internal mPM object is a dynamic
 * proxy. It also returns an empty string when the application class is not BraveVelApplication
 * with a plain superclass chain. Otherwise it returns the first signing signature in character
 * form. verifySignature compares a fixed 31-character slice of that string with a stored value,
 * and it halts on any mismatch or exception.
 */
package app.security

import android.content.Context
import android.content.pm.PackageManager
import java.lang.reflect.Proxy
import kotlin.random.Random
import kotlin.system.exitProcess

object SignatureGuard {
    /**
     * Seeded from the clock, this value only chooses how many leading bytes the partial comparison
     * checks.
     */
    val random = Random(System.currentTimeMillis())

    fun haltProcess(): Nothing {
        exitProcess(0)
    }

    fun getSignature(context: Context): String {
        val frameworkTampered = try {
            // Reads the hidden mPM field by reflection. A dynamic proxy there means that
            // package-manager calls pass through an invocation handler.
            val pmField = context.packageManager.javaClass.getDeclaredField("mPM")
            pmField.isAccessible = true
            val pm = pmField.get(context.packageManager)
            Proxy.isProxyClass(pm.javaClass)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the field cannot be read, this check counts as passed and the lookup continues.
            false
        }

        if (frameworkTampered) {
            return ""
        }

        return try {
            val appContext = context.applicationContext
            // Anything but the expected application class with a clean superclass chain counts as tampered
            var isDubbed = true

            if (appContext.javaClass.simpleName == "BraveVelApplication") {
                var superClass: Class<*>? = appContext.javaClass.superclass
                while (true) {
                    // The flag is cleared only if the walk reaches android.app.Application, or the
                    // top of the chain, before finding a class whose name contains Killer.
                    if (superClass == null || superClass.name == "android.app.Application") {
                        isDubbed = false
                        break
                    }
                    if (superClass.name.contains("Killer", false)) {
                        break
                    }
                    superClass = superClass.superclass
                }
            }

            if (isDubbed) {
                return ""
            }

            try {
                val pkgName = context.packageName
                val pm = context.packageManager
                val info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES)
                // Only the first signature is used, in its hex character form.
                info.signatures!![0].toCharsString()
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun check(context: Context) = verifySignature(context)

    fun verifySignature(context: Context) {
        try {
            val signature = getSignature(context)
            // An empty or too-short signature makes substring throw, and the catch below turns
            // that into a halt.
            val sig = signature.substring(932, 963)

            val sigBytes: ByteArray = sig.toByteArray(Charsets.UTF_8)
            val originalBytes: ByteArray = "b085ea9454fcf0a46764ce136fb59c5".toByteArray(Charsets.UTF_8)

            // On even milliseconds only a random prefix is compared. With 31 bytes the length is
            // 15, so between 1 and 15 leading bytes are checked. On odd milliseconds every byte
            // must match.
            if (System.currentTimeMillis() % 2 == 0L) {
                val length = sigBytes.size / 2
                val range = 0..random.nextInt(0, length)
                val match = !range.any { sigBytes[it] != originalBytes[it] }
                if (!match) haltProcess()
            } else {
                if (!originalBytes.contentEquals(sigBytes)) {
                    haltProcess()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            haltProcess()
        }
    }
}
