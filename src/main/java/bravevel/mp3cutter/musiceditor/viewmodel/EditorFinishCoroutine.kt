/*
 * Copies the merged audio file at the view model's source path into the public Music folder, under
 * the app-name and AudioMerge subfolders, using the view model's target file name. On Android 10
 * and later the bytes go through FileUtils.saveMergeToMediaStore; on older versions the folders
 * are created, the bytes are copied straight to the file and a media scan is requested. The
 * destination File is kept only when no exception was thrown. The end step checks that the file
 * exists: if it does, the file is scanned with a MergeScanListener; if not, EditorFailureCoroutine
 * is queued through runSuspend.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import appcontext.AppContextHolder
import app.ringtone.MergeScanListener
import app.util.FileUtils
import app.util.ScanCompletionListener
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

suspend fun EditorFinishCoroutine(viewModel: AudioMergeViewModel, handler: MergeHandler, context: Context) {
    var createdFile: File? = null
    val sourceFile = File(viewModel.sourcePath)
    val appContext: Application = AppContextHolder.context
    val targetFileName = viewModel.targetFileName
    // A missing or unreadable source leaves createdFile null, so control reaches the failure
    // branch at the end.
    if (sourceFile.exists() && sourceFile.canRead()) {
        if (sourceFile.isDirectory) {
            // A directory also leaves createdFile null and ends in failure.
            Log.d("FileUtils", "Source is a directory, expected a file.")
        } else {
            val sdkVer = Build.VERSION.SDK_INT
            val music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            val musicFolderPath = music.absolutePath
            val appName = FileUtils.appName
            val builder = StringBuilder()
            builder.append(musicFolderPath)
            builder.append(File.separator)
            builder.append(appName)
            builder.append(File.separator)
            builder.append("AudioMerge")
            builder.append(File.separator)
            // For example, with target name mix.mp3 this gives
            // <Music>/<appName>/AudioMerge/mix.mp3; java.io.File collapses the doubled separator.
            val file = File(builder.toString())
            val str = targetFileName
            val str2 = StringBuilder()
            str2.append(file.toString())
            str2.append(File.separator)
            str2.append(str)
            // Despite its name, this is the destination file, not a folder.
            val destDir = File(str2.toString())
            if (sdkVer >= Build.VERSION_CODES.Q) {
                // Android 10 and later write the merged file through MediaStore
                if (destDir.exists()) {
                    // Removing an earlier file of the same name stops a leftover from passing the
                    // exists() check at the end.
                    destDir.delete()
                }
                // The MIME type comes from the source file's name, not from the target name.
                val mimeType = FileUtils.getMimeType(sourceFile.name)
                try {
                    FileInputStream(sourceFile).use { fis ->
                        FileUtils.saveMergeToMediaStore(appContext, fis, str, mimeType)
                    }
                    // Whether this counts as success is decided later by destDir.exists(), not by
                    // the MediaStore call returning.
                    createdFile = destDir
                } catch (e: FileNotFoundException) {
                    Log.e("FileUtils", "File not found: " + e.message)
                    createdFile = null
                } catch (e: Exception) {
                    Log.e("FileUtils", "IO Exception: " + e.message)
                    createdFile = null
                }
            } else {
                // mkdirs creates any missing ancestors and its result is ignored; if creation
                // fails, FileOutputStream throws FileNotFoundException, which is caught below.
                val createParentDir = destDir.parentFile?.parentFile
                if (createParentDir != null && !createParentDir.exists()) {
                    createParentDir.mkdirs()
                }
                val parentDir = destDir.parentFile
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs()
                }
                if (destDir.exists()) {
                    destDir.delete()
                }
                try {
                    FileInputStream(sourceFile).use { fis ->
                        FileOutputStream(destDir).use { fos ->
                            val buffer = ByteArray(1024)
                            var read: Int
                            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file
                            // is written as 1024, 1024 and 452 bytes.
                            while (fis.read(buffer).also { read = it } != -1) {
                                fos.write(buffer, 0, read)
                            }
                        }
                    }
                    // On this path the file is scanned here and again at the end with
                    // MergeScanListener.
                    FileUtils.scanMediaFile(appContext, destDir.absolutePath, ScanCompletionListener())
                    createdFile = destDir
                } catch (e: FileNotFoundException) {
                    Log.e("FileUtils", "File not found: " + e.message)
                    createdFile = null
                } catch (e: Exception) {
                    Log.e("FileUtils", "IO Exception: " + e.message)
                    createdFile = null
                }
            }
        }
    } else {
        Log.d("FileUtils", "Source file not found or not readable")
    }
    val outputFile = createdFile
    var validation = false
    // Success requires both a recorded destination and a file that exists on disk.
    if (outputFile != null && outputFile.exists()) {
        validation = true
    }
    if (validation) {
        // validation is true only when outputFile is non-null.
        val filePath = outputFile!!.absolutePath
        FileUtils.scanMediaFile(AppContextHolder.context, filePath, MergeScanListener(viewModel, handler, context))
    } else {
        viewModel.runSuspend { EditorFailureCoroutine(viewModel, context) }
    }
}
