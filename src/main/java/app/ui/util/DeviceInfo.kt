package app.ui.util

import android.Manifest
import android.os.Build
import android.os.Environment

/** Facts about the device the app asks for: the storage permission it needs and the free space. */
object DeviceInfo {
    /** The permission that opens the device's audio files. */
    fun storagePath(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE

    /** The same permission, under the name MainActivity calls. */
    fun permission(): String = storagePath()

    /** Free bytes on the shared storage. */
    fun freeSpace(): Long = Environment.getExternalStorageDirectory().usableSpace

    /** Bytes the app may still write on the shared storage. */
    fun availableBytes(): Long = android.os.StatFs(Environment.getExternalStorageDirectory().path).availableBytes

    /** The first word of the device model, for error reports. */
    fun getDeviceModelPrefix(): String = Build.MODEL.substringBefore(' ')

    /** The facts of the device the app runs on. */
    fun current(): DeviceInfo = this

    /** The device's maker and model, for error reports. */
    fun describe(): String = Build.MANUFACTURER + "_" + Build.MODEL
}
