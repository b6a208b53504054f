package app.ui.util

import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties

/**
 * Chosen once, when this file's top-level properties first initialize, so build.prop is read at
 * most once per process.
 */
val styler: StatusBarStyler = when {
    isMiui() -> MiuiStatusBarStyler()
    else -> DefaultStatusBarStyler()
}

/**
 * Any one of the three MIUI keys counts as MIUI. An unreadable file yields false.
 */
private fun isMiui(): Boolean {
    var inputStream: FileInputStream? = null
    try {
        inputStream = FileInputStream(File(Environment.getRootDirectory(), "build.prop"))
        val properties = Properties()
        properties!!.load(inputStream)
        return (properties!!.getProperty("ro.miui.ui.version.code") != null
                || properties!!.getProperty("ro.miui.ui.version.name") != null
                || properties!!.getProperty("ro.miui.internal.storage") != null)
    } catch (e: IOException) {
        return false
    } finally {
        try {
            inputStream?.close()
        } catch (e: IOException) {
        }
    }
}
