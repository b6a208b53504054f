package appcontext

import android.app.Application
import android.content.Context

/** The application, set once by the application class at start; read by code that has no context of its own. */
object AppContextHolder {
    @JvmStatic
    lateinit var application: Application

    @JvmStatic
    val context: Application
        get() = application

    @JvmStatic
    val appContext: Context
        get() = application

    @JvmStatic
    fun get(): Application = application
}
