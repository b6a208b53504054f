package bravevel.mp3cutter.musiceditor

import android.app.Application
import appcontext.AppContextHolder
import com.norletix.audioedit.AudioEditKit

/** The start of the program's own wiring: the context holder and the audio engine kit are set up here. */
class BraveVelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.application = this
        AudioEditKit.init(this)
    }
}
