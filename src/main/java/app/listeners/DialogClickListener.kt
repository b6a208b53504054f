/*
 * Handles clicks for several screens in one listener: kind picks the branch, and target is cast to
 * the type that branch expects, so a kind paired with a different target type throws
 * ClassCastException when clicked. Kinds 0 to 4 delegate to PolicyActivity, a RenameDialog,
 * MergeSortFragment, OptionDialog and OutputHeaderView, and any other kind hides a SearchView. The
 * rename branch is the only long one: it validates the typed name, checks four files that could
 * clash, and then hands the name to the dialog to rename.
 */
package app.listeners

import android.view.View
import android.widget.toast.ToastCompat
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.PolicyActivity
import bravevel.mp3cutter.musiceditor.view.OutputHeaderView
import app.dialogs.OptionDialog
import app.dialogs.OptionsFragment
import app.progress.RenameDialog
import strings.StringDecoder
import app.ui.MergeSortFragment
import app.ui.util.Analytics
import app.ui.util.DeviceInfo
import app.util.FileUtils
import com.google.android.material.search.SearchView
import java.io.File

class DialogClickListener(
    private val target: Any,
    private val kind: Int
): View.OnClickListener {
    override fun onClick(
        v: View?
    ) {
        when (kind) {
            0 -> {
                val activity = target as PolicyActivity
                // v is asserted non-null, so calling onClick(null) with kind 0 throws
                // NullPointerException.
                PolicyActivity.handleClick(activity, v!!)

            }
            1 -> {

                val dialog = target as RenameDialog
                if (dialog.currentSong() == null) return
                val song = dialog.currentSong()
                if (!FileUtils.fileExists(song?.path)) {
                    val context = dialog.context
                    // If the file is gone but the dialog has no context, no message is shown and
                    // the branch carries on to validate the name instead of dismissing.
                    if (context != null) {
                        ToastCompat.c(
                            context,
                            false,
                            dialog.activity?.getString(R.string.file_not_exits) ?: ""
                        ).d()
                        dialog.dismiss()
                        return
                    }
                }
                // The typed text is trimmed before any check, so "  a  " is validated and used as
                // "a"; a null text becomes an empty string.
                val raw = dialog
                    .binding!!
                    .nameEdit
                    .text
                    ?.trim()
                    ?.toString()
                    .orEmpty()

                val forbidden = listOf('/', '\\', ':', '*', '?', '"', '<', '>', '|')

                // Reject characters that are not valid in XML text
                val invalidChar =
                    try {
                        // Accepts tab, newline, carriage return, space to U+D7FF and U+E000 to
                        // U+FFFD, so for example a name containing U+0001 or U+FFFE is flagged; a
                        // thrown exception is printed and counts as no invalid character.
                        raw.any { c ->
                            !(
                                c == '\t'
                                || c == '\n'
                                || c == '\r'
                                || c in ' '..'\uD7FF'
                                || c in '\uE000'..'\uFFFD'
                                || c.code in 0x10000..0x10FFFF
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }

                // A name is refused if it has any forbidden character, starts with the decoded
                // prefix or has an invalid XML character, and the refusal happens before any file
                // is checked.
                if (raw.any { it in forbidden } || raw.startsWith(
                        StringDecoder.decode("", ""))
                    || invalidChar
                ) {
                    // Shake the error if it is already shown, otherwise show it
                    val t = dialog.binding!!
                    // Visibility 0 is View.VISIBLE, so a repeated bad attempt shakes the message
                    // already on screen instead of setting it again.
                    if (t.errorText.visibility == 0) {
                        dialog.binding!!.errorText.startAnimation(RenameDialog.shakeAnimation())
                    } else {
                        dialog.binding!!.errorText.visibility = 0
                        dialog.binding!!.errorText.text = dialog.getString(R.string.not_valid_name)
                    }
                    return
                }

                val path = dialog.currentSong()
                    ?.path
                    .orEmpty()
                // An empty path ends the click silently, with no error shown.
                if (path.isEmpty()) return

                // dirPart is the tail of the path from the first occurrence of the decoded marker,
                // or empty when the marker is absent, and it is appended to the new name for the
                // merge, trim and mix candidates.
                val first = path.indexOf(
                    StringDecoder.decode("", "")
                )
                val dirPart =
                    if (first >= 0)
                        path.substring(first)
                    else ""

                val oldFile = File(path)
                // The old extension is kept, so /music/song.mp3 renamed to "beat" gives
                // /music/beat.mp3, while a file with no extension gets the bare name.
                val ext =
                    if (oldFile.extension.isNotEmpty())
                        "." +
                            oldFile.extension
                    else ""

                val pathParent =
                    oldFile.parent

                val newFile =
                    File(pathParent, raw + ext)
                val populate =
                    File(
                        FileUtils.mergeDir +
                        File.separator +
                        raw +
                        dirPart)
                val trim =
                    File(
                        FileUtils.trimDir +
                        File.separator +
                        raw +
                        dirPart)
                val mix =
                    File(
                        FileUtils.mixDir +
                        File.separator +
                        raw +
                        dirPart)

                // The rename proceeds only if no clashing file exists in the song's folder or in
                // the merge, trim or mix directories.
                if (!newFile.exists()
                    && !populate.exists()
                    && !trim.exists()
                    && !mix.exists()) {

                    dialog.newName = raw
                    // isRenaming is set before renameTo, so the cancel click in MultiClickListener
                    // stops dismissing the dialog while the rename runs.
                    dialog.isRenaming = true
                    dialog.showRenaming()
                    dialog.renameTo(raw)
                    return
                }

                // This is reached when any of the four candidates already exists, and it uses the
                // same show-or-shake handling as an invalid name.
                val t = dialog.binding!!
                if (t.errorText.visibility == 0) {
                    dialog
                        .binding!!
                        .errorText
                        .startAnimation(RenameDialog.shakeAnimation())
                } else {
                    dialog.binding!!.errorText.visibility = 0
                    dialog
                        .binding!!
                        .errorText
                        .text = dialog
                            .getString(R.string.exist_name)
                }
                return
            }
            2 -> {

                val fragment = target as MergeSortFragment
                Analytics.event(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                val vm = fragment.viewModel
                // Toggling sortMode and then refreshing reloads the songs in the other mode;
                // MultiClickListener reads the same flag to choose its help page.
                vm.sortMode = !vm.sortMode
                vm.refreshSongs()
            }
            3 -> {

                // The option is applied only when the parent fragment is an OptionsFragment, but
                // the dialog is dismissed either way.
                val frag = target as OptionDialog
                Analytics.event(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                (frag.parentFragment as? OptionsFragment)?.applyOption(
                    DeviceInfo.current(),
                    false
                )
                // dismiss
                frag.dismiss()
            }

            4 -> {
                val view = target as OutputHeaderView
                // Does nothing when no sort callback is set.
                view.sortCallback?.invoke()
            }

            else -> {
                // Every kind outside 0 to 4 lands here, so any such kind must come with a
                // SearchView target.
                val searchView = target as SearchView
                searchView.hide()
            }
        }
    }
}
