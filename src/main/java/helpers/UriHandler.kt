package helpers

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import app.contacts.MediaUriResolver
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import strings.StringDecoder

/** Opens an audio file handed to the home screen (a view or share intent) in the cut editor, once the song scan knows it. */
object UriHandler {
    fun handle(activity: Activity, uri: Uri) {
        val path = if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path else MediaUriResolver.resolveUriToPath(activity, uri)
        val song = AudioSyncUtil.songsLiveData.value?.firstOrNull { it.path == path } ?: return
        // The cut editor by its manifest name: it joins the build with the cut editor's sources.
        val intent = Intent().setClassName(activity, "bravevel.mp3cutter.musiceditor.activity.AudioCutActivity")
        intent.putExtra(StringDecoder.decode("", ""), song as Parcelable)
        activity.startActivity(intent)
    }
}
