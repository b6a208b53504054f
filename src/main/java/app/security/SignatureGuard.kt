package app.security

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.i0_2
import kotlin.text.c_2
import kotlin.text.r_2
import process.ProcessExit
import java.lang.reflect.Proxy

object SignatureGuard {
    val random = i0_2.d(System.currentTimeMillis())

    fun haltProcess(): Nothing {
        throw ProcessExit.create(0, "System.exit returned normally, while it was supposed to halt JVM.")
    }

    fun getSignature(context: Context): String {
        val frameworkTampered = try {
            val pmField = context.packageManager.javaClass.getDeclaredField("mPM")
            pmField.isAccessible = true
            val pm = pmField.get(context.packageManager)
            Proxy.isProxyClass(pm.javaClass)
        } catch (e: Exception) {
            e.printStackTrace()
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
                    if (superClass == null || superClass.name == "android.app.Application") {
                        isDubbed = false
                        break
                    }
                    if (r_2.x(superClass.name, "Killer", false)) {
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
                info.signatures[0].toCharsString()
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun verifySignature(context: Context) {
        try {
            val signature = getSignature(context)
            val sig = signature.substring(932, 963)

            val sigBytes: ByteArray = sig.toByteArray(c_2.b)
            val originalBytes: ByteArray = "b085ea9454fcf0a46764ce136fb59c5".toByteArray(c_2.b)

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
