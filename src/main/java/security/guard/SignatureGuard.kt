package security.guard

import android.content.Context
import android.content.pm.PackageManager
import java.lang.reflect.Proxy
import kotlin.random.Random
import kotlin.system.exitProcess

object SignatureGuard {
    fun check(context: Context) = verifyIntegrity(context)

    fun verifyIntegrity(context: Context) {
        try {
            // Characters 49 to 79 are compared. An empty or short signature makes substring throw,
            // and the catch below then exits.
            val s = readSignature(context).substring(49, 80)
            val b1 = s.toByteArray()
            val b2 = "0d33ddd17cf705278b5ed300d06092a".toByteArray()

            // on even milliseconds only a prefix of random length is compared
            if (System.currentTimeMillis() % 2 == 0L) {
                // The range is inclusive, so at least the first byte is always checked. The upper
                // bound is at most half the 31 bytes.
                for (i in 0..random.nextInt(0, b1.size / 2)) {
                    if (b1[i] != b2[i]) {
                        haltVm()
                    }
                }
            } else {
                if (!b2.contentEquals(b1)) haltVm()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure during the check ends the process.
            haltVm()
        }
    }
}

/* Returns the first signing certificate of the app, or an empty string when the
 * package manager is proxied or the application class does not look genuine.
 */
fun SignatureGuard.readSignature(context: Context): String = try {

    // killer is set when the package manager's mPM field holds a dynamic proxy. If reflection
    // fails, it stays false.
    var killer = false
    try {
        val fPM = context.packageManager::class.java.getDeclaredField("mPM")
        fPM.isAccessible = true
        killer = Proxy.isProxyClass(fPM.get(context.packageManager)::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (killer || run {
            val obj: Any = context.applicationContext
            // Only an application class named BraveVelApplication can pass. Its superclasses
            // are searched up to android.app.Application for a name containing Killer.
            if (obj::class.java.simpleName == "BraveVelApplication") {
                var clazz: Class<*>? = obj::class.java.superclass
                var found = false
                while (clazz != null) {
                    if (clazz.name == "android.app.Application") break
                    if (clazz.name.contains("Killer")) {
                        found = true
                        break
                    }
                    clazz = clazz.superclass
                }
                found
            } else {
                // Any other application class yields an empty signature.
                true
            }
        }
    ) ""

    else
        context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_SIGNATURES
        )
            .signatures!![0]
            .toCharsString()

} catch (e: PackageManager.NameNotFoundException) {
    ""
} catch (e: Exception) {
    ""
}

/**
 * This is seeded from the clock when the file's class is first loaded.
 */
val random: Random = Random(System.currentTimeMillis())

fun SignatureGuard.haltVm(): Nothing {
    exitProcess(0)
}
