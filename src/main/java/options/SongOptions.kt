package options

import androidx.lifecycle.MutableLiveData

/** Song list options that rows read. */
object SongOptions {
    @JvmStatic
    val songOptionPlayCustom = MutableLiveData(false)
}
