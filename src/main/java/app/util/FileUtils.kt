/*
 * Gathers file helpers for an audio editor: output and temporary folder paths built once when the
 * object is first used, extension lists that decide which files count as supported, collision-free
 * output names, duration lookup, MIME and extension detection, system document picker launches,
 * and copying finished audio into MediaStore. Most functions stand alone. isSupportedPath builds
 * on toFileUri and getFileExtension, isAudioUri builds on isSupportedUri, and the two unique-name
 * helpers share maxNameLength for trimming. Paths and appName are read from
 * AppContextHolder.context during initialization, so that context has to be available before
 * anything in FileUtils is touched.
 */
package app.util

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import bravevel.mp3cutter.musiceditor.R
import com.norletix.audioedit.AudioUtil
import appcontext.AppContextHolder
import dev.android.player.framework.data.model.Song
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

object FileUtils {

    /// 目录

    val appName = AppContextHolder.context.resources.getString(R.string.app_name_place_holder)
    /**
     * If getExternalFilesDir is null the safe call yields null and the concatenation starts with the text
     * "null".
     */
    val tempAudioDir =
        AppContextHolder.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath + File.separator + "tempAudio" + File.separator
    /**
     * Path of a single temp cover file inside the tempAudio folder, so it has no trailing
     * separator; it shares the null-prefix behaviour described above.
     */
    val tempCoverPath =
        AppContextHolder.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath + File.separator + "tempAudio" + File.separator + "temp_cover"

    init {
        // getExternalFilesDir 会在需要时创建应用私有音乐目录
        AppContextHolder.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath
    }

    /**
     * Public Music/<appName>/ folder; trimDir, mergeDir and mixDir below are subfolders of it,
     * each ending with a separator so a file name can be appended directly. These are only path
     * strings; nothing here creates the folders.
     */
    val musicDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath + File.separator + appName + File.separator
    val trimDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath + File.separator + appName + File.separator + "AudioTrim" + File.separator
    val mergeDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath + File.separator + appName + File.separator + "AudioMerge" + File.separator
    val mixDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath + File.separator + appName + File.separator + "AudioMix" + File.separator

    /// 扩展名

    val audioExtensions = listOf(
        "mp3", "wav", "ogg", "midi", "flac", "wma", "aiff", "alac", "dsf", "aac",
        "ape", "amr", "opus", "ac3", "mpc", "tak", "m4a", "ra", "3gp", "mp4",
        "aif", "asf", "cda", "vqf", "sid", "g721", "mid", "mp2", "3gpp",
        "m4b", "m4p", "m4r", "mmf", "ota", "rtx"
    )

    /**
     * Extensions accepted by isSupportedExtension, allSupported and isSupportedPath;
     * isSupportedUri also accepts codecExtensions. Entries are lowercase, and callers lowercase
     * before comparing.
     */
    val supportedExtensions = listOf(
        "flac", "mp3", "mp2", "opus", "m4a", "aac", "ogg", "wav"
    )

    val codecExtensions = listOf(
        "ac3", "eac3", "aiff", "amr", "alac", "wma", "ape"
    )

    /**
     * Maps opus and ogg to mp3 and m4a to aac; keys are lowercase extensions.
     */
    val extensionAliases = mapOf(
        "opus" to "mp3",
        "ogg" to "mp3",
        "m4a" to "aac"
    )

    /// 文件名

    var maxNameLength = 200

    /**
     * Description: 判断文件类型是否支持
     */
    fun isSupportedExtension(context: Context?, fileName: String?): Boolean {
        // Context is only null-checked; a null or empty name returns false.
        if (context == null || fileName.isNullOrEmpty()) return false
        // The text after the last dot, lowercased; a name without a dot gives an empty string, so
        // "track" is rejected while "Track.MP3" becomes "mp3" and passes.
        val fileExtension = fileName.substringAfterLast('.', "").lowercase()
        return fileExtension.isNotEmpty() && supportedExtensions.contains(fileExtension)
    }

    /**
     * Description: 是不是都支持的文件类型
     */
    fun allSupported(context: Context?, fileNames: ArrayList<String>): Boolean {
        // Collects the extension of every unsupported name; the result is true only when nothing
        // was collected, so an empty list also yields true.
        val result = ArrayList<String>()
        for (fileName in fileNames) {
            val fileExtension = fileName.substringAfterLast('.', "").lowercase()
            if (fileExtension.isEmpty() || !supportedExtensions.contains(fileExtension)) {
                result.add(fileExtension)
            }
        }
        return result.isEmpty()
    }

    /**
     * Description: 递归删除文件夹内的内容
     */
    fun deleteRecursively(directory: String): Boolean {
        val directoryFile = File(directory)
        var allDeleted = true
        if (directoryFile.exists() && directoryFile.isDirectory) {
            val children = directoryFile.listFiles()
            children?.forEach { child ->
                allDeleted = when {
                    // `and` is the non-short-circuit infix, so every child is still tried after an
                    // earlier failure; the flag only records that something failed.
                    child.isFile -> allDeleted and child.delete()
                    // Subdirectories are emptied first and then removed; the directory passed in
                    // is kept, and only its contents are deleted.
                    child.isDirectory -> allDeleted and deleteRecursively(child.absolutePath) and child.delete()
                    else -> allDeleted
                }
            }
        } else {
            // Missing paths and plain files return false without deleting anything.
            return false
        }
        return allDeleted
    }

    /**
     * Description: 创建 前缀_文件名_序号 形式的不重名路径
     */
    fun uniqueFilePath(baseName: String?, originalPath: String): String {
        val originalFile = File(originalPath)
        val directory = originalFile.parent ?: ""
        val fileNameWithoutExtension = originalFile.nameWithoutExtension
        val fileExtension = originalFile.extension
        // Counting starts at 1: for baseName "trim" and "/x/song.mp3" the first candidate is
        // "/x/trim_song_1.mp3", then _2, _3 and so on while each candidate exists.
        var counter = 1
        var fullPath: String
        var exists: Boolean
        do {
            try {
                var tempName = "${baseName}_${fileNameWithoutExtension}_${counter}"
                // Room left for the name once the dot and extension are counted: 200 - 3 - 1 = 196
                // for mp3 with the default maxNameLength.
                val maxBaseNameLength = this.maxNameLength - fileExtension.length - 1
                if (tempName.length > maxBaseNameLength) {
                    // Over-long names keep equal head and tail parts joined by "...": (196 - 3) /
                    // 2 = 96, giving 96 + 3 + 96 = 195 characters. The tail keeps the counter, so
                    // successive candidates still differ.
                    val trimmedLength = maxBaseNameLength - 3
                    val trimmedPrefixLength = trimmedLength / 2
                    tempName =
                        tempName.take(trimmedPrefixLength) + "..." + tempName.takeLast(trimmedPrefixLength)
                }
                fullPath = "${directory}/${tempName}.${fileExtension}"
                counter++
                exists = File(fullPath).exists()
            } catch (e: Exception) {
                // On any exception the untrimmed name with the current counter is returned without
                // an existence check.
                return "${directory}/${baseName}_${fileNameWithoutExtension}_${counter}.${fileExtension}"
            }
        } while (exists)
        return fullPath
    }

    /**
     * Description: 创建 前缀_文件名_序号 形式的路径，在列表中各文件所在目录下也不重名
     */
    fun uniqueFilePathIn(
        baseName: String?,
        originalPath: String,
        pathList: ArrayList<String>,
    ): String {
        val originalFile = File(originalPath)
        val directory = originalFile.parent ?: ""
        val fileNameWithoutExtension = originalFile.nameWithoutExtension
        val fileExtension = originalFile.extension
        var counter = 1
        var fullPath: String
        var conflict: Boolean
        do {
            try {
                // The inner loop finds a name that is free in the original file's own directory,
                // the same way uniqueFilePath does.
                do {
                    var tempName = "${baseName}_${fileNameWithoutExtension}_${counter}"
                    val maxBaseNameLength = this.maxNameLength - fileExtension.length - 1
                    if (tempName.length > maxBaseNameLength) {
                        val trimmedLength = maxBaseNameLength - 3
                        val trimmedPrefixLength = trimmedLength / 2
                        tempName =
                            tempName.take(trimmedPrefixLength) + "..." + tempName.takeLast(
                                trimmedPrefixLength
                            )
                    }
                    fullPath = "${directory}/${tempName}.${fileExtension}"
                    counter++
                } while (File(fullPath).exists())
                // Next, the bare file name is checked in the directory of every path in pathList.
                // If it exists in any of them, the outer loop repeats with the counter already
                // advanced, so the returned path passes both checks. An empty pathList means no
                // conflict.
                conflict = pathList.any { File("${File(it).parent}/${File(fullPath).name}").exists() }
            } catch (e: Exception) {
                // Same untrimmed fallback as in uniqueFilePath.
                return "${directory}/${baseName}_${fileNameWithoutExtension}_${counter}.${fileExtension}"
            }
        } while (conflict)
        return fullPath
    }

    /**
     * Description: 获取Song的时长
     */
    fun getDurationUs2(song: Song?): Long {
        // A null song gives 0.
        song ?: return 0
        // Unavailable songs are not read; their stored duration is scaled by 1000 instead.
        if (!song.isAvailable) {
            return song.duration * 1000L
        }
        val songPath = song.path
        // Available songs are measured from the file at song.path through AudioUtil.getAudioInfo.
        val info = AudioUtil.getAudioInfo(songPath)
        return info.durationUs
    }

    /**
     * Description: 获取拓展名
     */
    fun getFileExtension(audioUri: Uri): String? {
        // runCatching turns any exception into null.
        return runCatching {
            // Only the last path segment is examined, so a content uri whose last segment has no
            // dot yields null.
            val uriString = audioUri.lastPathSegment ?: return null
            val lastDotIndex = uriString.lastIndexOf('.')
            // Requires a dot that is not the last character: "song.mp3" gives "mp3", while "song."
            // and "song" give null. Case is kept as found.
            if (lastDotIndex != -1 && lastDotIndex < uriString.length - 1) {
                uriString.substring(lastDotIndex + 1)
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * Description: 获取MIME type
     */
    fun getMimeType(pathOrUrl: String): String {
        val extension =
            MimeTypeMap.getFileExtensionFromUrl(pathOrUrl) ?: return "audio/*"
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
            ?: "audio/*"
    }

    /**
     * Description: 是否为音频文件
     */
    fun isAudioUri(uri: Uri): Boolean =
        AppContextHolder.context.contentResolver.getType(uri)?.let { mimeType ->
            mimeType.startsWith("audio/") || isSupportedUri(uri)
        } ?: false


    /**
     * Description: 判断是否存在文件
     */
    fun fileExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        return file.exists()
    }

    /**
     * Description: 检查 URI 是否支持
     */
    fun isSupportedUri(uri: Uri): Boolean {
        val ext = getFileExtension(uri) ?: return false
        // Wider than isSupportedPath: codec-only extensions such as ape or wma also pass here.
        return (codecExtensions + supportedExtensions).contains(ext.lowercase())
    }

    /**
     * Description: 检查 Path 是否支持
     */
    fun isSupportedPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        // Only existing files can pass, because toFileUri returns null for missing ones.
        val uri = toFileUri(path) ?: return false
        val ext = getFileExtension(uri)
        // Checked against supportedExtensions alone.
        return ext?.lowercase()?.let { supportedExtensions.contains(it) } ?: false
    }

    /**
     * Description: scanMediaFile
     */
    fun scanMediaFile(
        applicationContext: Application,
        filePath: String,
        listener: (MediaScannerConnection.OnScanCompletedListener)?,
    ) {
        // A null MIME type array leaves the type to the scanner; the listener may be null and is
        // called when scanning ends.
        MediaScannerConnection.scanFile(
            applicationContext,
            arrayOf(filePath),
            null,
            listener
        )
    }

    /**
     * Description: openDocumentAt
     */
    fun openDocumentAt(openDocumentLauncher: ActivityResultLauncher<Intent>, path: String) {
        // Adds a trailing slash and strips the primary storage prefix, so
        // "/storage/emulated/0/Music/App" becomes "Music/App/"; a path outside that prefix passes
        // through unchanged.
        val innerFileLabel = (path + "/").replace("/storage/emulated/0/", "")
        // Builds an external-storage document id of the form primary:<relative path>; Uri.encode
        // also escapes the slashes, giving primary:Music%2FApp%2F.
        val initialPath =
            "content://com.android.externalstorage.documents/document/primary:${Uri.encode(innerFileLabel)}"
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/*"
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(initialPath))
        }
        // The picked document arrives through the launcher's registered result callback.
        openDocumentLauncher.launch(intent)
    }

    /**
     * Description: openDocumentPicker
     */
    fun openDocumentPicker(openDocumentLauncher: ActivityResultLauncher<Intent>) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Any type is allowed here, unlike openDocumentAt, and only local documents are
            // offered.
            type = "*/*"
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            // EXTRA_INITIAL_URI exists from API 26, so older versions open at the picker's default
            // location; newer ones start at recent documents of the primary storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val authority = "com.android.externalstorage.documents"
                val rootId = "primary"
                val baseUri = DocumentsContract.buildRecentDocumentsUri(authority, rootId)
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, baseUri)
            }
        }
        openDocumentLauncher.launch(intent)
    }

    // path to uri
    fun toFileUri(path: String): Uri? {
        val file = File(path)
        // Returns a file uri only for paths that exist, otherwise null.
        if (file.exists()) return Uri.fromFile(file)
        return null
    }

    /**
     * The caller owns inputStream and must close it. Failures are logged and a partly written
     * entry is removed; the function returns normally either way.
     */
    fun saveMergeToMediaStore(
        applicationContext: Application,
        inputStream: FileInputStream,
        fileName: String,
        mimeType: String,
    ) {
        val resolver = applicationContext.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
            // RELATIVE_PATH files the entry under Music/<appName>/AudioMerge, the same place
            // mergeDir points to.
            put(
                MediaStore.Audio.Media.RELATIVE_PATH,
                Environment.DIRECTORY_MUSIC + File.separator + appName + File.separator + "AudioMerge"
            )
        }
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            try {
                // use closes only the output stream; the input stream stays open for the caller.
                resolver.openOutputStream(it).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    // Copies in 1 KB chunks until read returns -1; only bytesRead bytes of each
                    // chunk are written.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream!!.write(buffer, 0, bytesRead)
                    }
                }
            } catch (e: IOException) {
                Log.e("FileUtils", "Error writing to MediaStore", e)
                resolver.delete(it, null, null)
            }
        } ?: run {
            Log.e("FileUtils", "Could not insert audio file into MediaStore")
        }
    }

    /**
     * Works like saveMergeToMediaStore, with the entry under Music/<appName>/AudioTrim to match
     * trimDir. Its parameter order differs, with fileName ahead of inputStream. The caller still
     * closes inputStream, and failures are only logged.
     */
    fun saveTrimToMediaStore(
        applicationContext: Application,
        fileName: String,
        inputStream: FileInputStream,
        mimeType: String,
    ) {
        val resolver = applicationContext.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
            put(
                MediaStore.Audio.Media.RELATIVE_PATH,
                Environment.DIRECTORY_MUSIC + File.separator + appName + File.separator + "AudioTrim"
            )
        }
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            try {
                resolver.openOutputStream(it).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream!!.write(buffer, 0, bytesRead)
                    }
                }
            } catch (e: IOException) {
                Log.e("FileUtils", "Error writing to MediaStore", e)
                // A failed copy removes the inserted row, so no empty entry is left in MediaStore.
                resolver.delete(it, null, null)
            }
        } ?: run {
            Log.e("FileUtils", "Could not insert audio file into MediaStore")
        }
    }

    /** The file path behind a file or content uri (MediaStore's data column), or null. */
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        // File uris need no query; their path is returned directly.
        if (uri.scheme == "file") return uri.path
        return try {
            // Reads the data column of the first row; no row, a null cursor or any exception gives
            // null.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
