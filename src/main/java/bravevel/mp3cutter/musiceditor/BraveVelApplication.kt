package bravevel.mp3cutter.musiceditor

import android.app.Application
import ads.AdContainerInjector
import app.ads2.OpenAdStarter
import appcontext.AppContextHolder
import com.norletix.audioedit.AudioEditKit
import contentview.ContentViewWrapper

/** The start of the program's own wiring: the context holder, the audio engine kit, the app-open ad and the bottom ad slot. */
class BraveVelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.application = this
        AudioEditKit.init(this)
        registerActivityLifecycleCallbacks(OpenAdStarter())
        ContentViewWrapper.register(this, AdContainerInjector())
    }
}
