/*
 * Builds a list of contacts with their ringtone state. loadContactAudioData reads the system
 * default ringtone, queries the phone rows, then calls loadContactNames and loadContactLabels once
 * each with all collected numbers, so per-number data comes from two batch queries. Each number
 * becomes one ContactAudioData whose title and system-default flag are chosen from that number's
 * audio URI. The entries are then deduplicated by name and sorted through DataSortHelper. The
 * object keeps no state between calls, and most steps are timed and logged.
 */
package app.contacts

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.model.ContactAudioData
import strings.StringDecoder
import dev.android.player.app.business.DataSortHelper
import dev.android.player.app.business.data.SortStatus
import app.ui.util.AudioFileCheck
import appcontext.AppContextHolder

object ContactAudioLoader {

    /**
     * Maps each phone number to a value read from a matching row, using one query with one bound
     * "?" per number so the numbers are passed as arguments rather than joined into the SQL text.
     * An empty list returns an empty map without querying. A null cursor, a missing column or a
     * thrown query error returns whatever was collected so far instead of raising.
     */
    fun loadContactNames(context: Context, phoneNumbers: List<String>): LinkedHashMap<String, String> {
        val contactNames = LinkedHashMap<String, String>()
        if (phoneNumbers.isEmpty()) return contactNames
        try {
            val projection = arrayOf(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            // The selection is a decoded prefix, then the placeholders joined by a decoded
            // separator, then a closing parenthesis. For three numbers the middle holds three "?"
            // marks, and selectionArgs fills them in list order, so both must come from the same
            // list.
            val selection = StringDecoder.decode("", "") + phoneNumbers.joinToString(StringDecoder.decode("", "")) { "?" } + ")"
            val selectionArgs = phoneNumbers.toTypedArray()
            val cursor = context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )
            cursor?.use {
                val numberIndex = it.getColumnIndex(StringDecoder.decode("", ""))
                val displayNameIndex = it.getColumnIndex(StringDecoder.decode("", ""))
                // If either column is absent, the loop is skipped and the map stays empty rather
                // than reading index -1.
                if (numberIndex >= 0 && displayNameIndex >= 0) {
                    while (it.moveToNext()) {
                        val number = it.getString(numberIndex)
                        val name = it.getString(displayNameIndex)
                        // Rows with a blank number or blank value are dropped. A later row for the
                        // same number replaces the value but keeps the key's first insertion
                        // position in the LinkedHashMap.
                        if (!number.isNullOrBlank() && !name.isNullOrBlank()) {
                            contactNames[number] = name
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e)
            // Returning here skips the summary log, but rows read before the failure are kept.
            return contactNames
        }
        // The summary log has its own try, so a failure while building the message cannot discard
        // the filled map.
        try {
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + phoneNumbers.size + StringDecoder.decode("", "") + contactNames.size + StringDecoder.decode("", "")
            )
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e)
        }
        return contactNames
    }

    /**
     * Same query shape and null, empty and failure handling as loadContactNames, but it reads a
     * different column. loadContactAudioData treats these values as audio URI strings keyed by
     * number and compares them with the default ringtone URI.
     */
    fun loadContactLabels(context: Context, phoneNumbers: List<String>): LinkedHashMap<String, String> {
        val contactLabels = LinkedHashMap<String, String>()
        if (phoneNumbers.isEmpty()) return contactLabels
        try {
            val projection = arrayOf(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            val selection = StringDecoder.decode("", "") + phoneNumbers.joinToString(StringDecoder.decode("", "")) { "?" } + ")"
            val selectionArgs = phoneNumbers.toTypedArray()
            val cursor = context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )
            cursor?.use {
                val numberIndex = it.getColumnIndex(StringDecoder.decode("", ""))
                val customRingtoneIndex = it.getColumnIndex(StringDecoder.decode("", ""))
                if (numberIndex >= 0 && customRingtoneIndex >= 0) {
                    while (it.moveToNext()) {
                        val number = it.getString(numberIndex)
                        val label = it.getString(customRingtoneIndex)
                        if (!number.isNullOrBlank() && !label.isNullOrBlank()) {
                            contactLabels[number] = label
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e)
            return contactLabels
        }
        try {
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + phoneNumbers.size + StringDecoder.decode("", "") + contactLabels.size + StringDecoder.decode("", "")
            )
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e)
        }
        return contactLabels
    }

    /**
     * Returns one entry per distinct trimmed, lower-cased contact name, ordered by DataSortHelper.
     * An exception inside the main try is logged, and entries built before it still go through
     * deduplication and sorting, so a failure yields a partial or empty list instead of
     * propagating.
     */
    fun loadContactAudioData(context: Context): List<ContactAudioData> {
        // This is the start of the whole run; the total time logged near the end is measured from
        // it.
        val actualDefaultRingtoneUriTimestamp = System.currentTimeMillis()
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val contactList = mutableListOf<ContactAudioData>()
        try {
            val loadRingtoneStartTime = System.currentTimeMillis()
            val actualDefaultRingtoneUri: Uri? =
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            var defaultRingtoneName: String? = null
            // A null default URI or a failed title read leaves defaultRingtoneName null. Every
            // fallback below then uses the R.string.default_ringtone text. The title is read with
            // AppContextHolder.application, not the passed context.
            if (actualDefaultRingtoneUri != null) {
                try {
                    defaultRingtoneName = readRingtoneTitle(AppContextHolder.application, actualDefaultRingtoneUri.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val loadRingtoneEndTime = System.currentTimeMillis()
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + (loadRingtoneEndTime - loadRingtoneStartTime) + StringDecoder.decode("", "")
            )
            val queryContactsStartTime = System.currentTimeMillis()
            val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                ),
                null,
                null,
                StringDecoder.decode("", "")
            )
            val queryContactsEndTime = System.currentTimeMillis()
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + (queryContactsEndTime - queryContactsStartTime) + StringDecoder.decode("", "")
            )
            val processPhoneNumbersTime = System.currentTimeMillis()
            // phoneNumbers and contactInfoMap receive the same numbers under the same condition,
            // and both keep cursor order. The set feeds the two batch lookups, and the map drives
            // the build loop.
            val phoneNumbers = mutableSetOf<String>()
            val contactInfoMap = linkedMapOf<String, Pair<String, String>>()
            cursor?.use { phoneCursor ->
                val nameIndex = phoneCursor.getColumnIndex(StringDecoder.decode("", ""))
                val extraIndex = phoneCursor.getColumnIndex(StringDecoder.decode("", ""))
                val numberIndex = phoneCursor.getColumnIndex(StringDecoder.decode("", ""))
                if (nameIndex >= 0 && numberIndex >= 0) {
                    while (phoneCursor.moveToNext()) {
                        val name = phoneCursor.getString(nameIndex)
                        val extra = phoneCursor.getString(extraIndex)
                        val phoneNumber = phoneCursor.getString(numberIndex)
                        if (!name.isNullOrBlank() && !phoneNumber.isNullOrBlank()) {
                            phoneNumbers.add(phoneNumber)
                            // When a number appears on several rows, only the first row's name and
                            // extra value are kept; a null extra is stored as "".
                            if (!contactInfoMap.contains(phoneNumber)) {
                                contactInfoMap[phoneNumber] = Pair(name, extra ?: "")
                            }
                        }
                    }
                }
            }
            val processPhoneNumbersEndTime = System.currentTimeMillis()
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + (processPhoneNumbersEndTime - processPhoneNumbersTime) + StringDecoder.decode("", "")
            )
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + phoneNumbers.size + StringDecoder.decode("", "")
            )
            val loadNamesStartTime = System.currentTimeMillis()
            // Both lookups get the full number list, so names and audio URIs cost two queries in
            // total rather than two per contact.
            val contactNames = loadContactNames(context, phoneNumbers.toList())
            val loadNamesEndTime = System.currentTimeMillis()
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + (loadNamesEndTime - loadNamesStartTime) + StringDecoder.decode("", "")
            )
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + contactNames.size + StringDecoder.decode("", "")
            )
            val loadAudioStartTime = System.currentTimeMillis()
            val phoneAudioUris = loadContactLabels(context, phoneNumbers.toList())
            val loadAudioEndTime = System.currentTimeMillis()
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + (loadAudioEndTime - loadAudioStartTime) + StringDecoder.decode("", "")
            )
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + phoneAudioUris.size + StringDecoder.decode("", "")
            )
            val createContactAudioDataTime = System.currentTimeMillis()
            for ((phoneNumber, pair) in contactInfoMap) {
                val contactName = pair.first
                val contactDisplayName = contactNames[phoneNumber]
                val audioUri = phoneAudioUris[phoneNumber]
                // An entry counts as system default when its URI is missing or empty, or equals
                // the default ringtone URI string. Otherwise the URI is resolved to a file path.
                // If AudioFileCheck confirms the file, the title is read from it; if not, the
                // entry falls back to the default title and is also flagged as system default. For
                // example, a number whose path resolves to null ends with isSysDefault true.
                val audioUriIsEmpty = audioUri.isNullOrEmpty()
                var isSysDefault = audioUriIsEmpty
                if (!audioUriIsEmpty && (actualDefaultRingtoneUri?.toString() == audioUri)) {
                    isSysDefault = true
                }
                // Holds the text stored in ContactAudioData: either the result of
                // readRingtoneTitle or the default title fallback.
                var customRingtoneUri: String
                if (!isSysDefault) {
                    // On this branch audioUri is non-empty, because an empty value already set
                    // isSysDefault, so Uri.parse and the later !! never receive null.
                    val audioFilePath = getFilePath(Uri.parse(audioUri))
                    val isCustomRingtone = if (audioFilePath != null) AudioFileCheck.exists(audioFilePath) else false
                    if (isCustomRingtone) {
                        customRingtoneUri = readRingtoneTitle(context, audioUri!!)
                    } else {
                        customRingtoneUri = if (!defaultRingtoneName.isNullOrEmpty()) {
                            defaultRingtoneName
                        } else {
                            context.getString(R.string.default_ringtone)
                        }
                        isSysDefault = true
                    }
                } else {
                    customRingtoneUri = if (!defaultRingtoneName.isNullOrEmpty()) {
                        defaultRingtoneName
                    } else {
                        context.getString(R.string.default_ringtone)
                    }
                }
                // contactName comes from the phone query row. contactDisplayName comes from the
                // batch lookup and is null when that lookup returned nothing for the number.
                val audioData = ContactAudioData(
                    contactName,
                    customRingtoneUri,
                    phoneNumber,
                    isSysDefault,
                    contactDisplayName
                )
                contactList.add(audioData)
            }
            val createContactAudioDataEndTime = System.currentTimeMillis()
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + (createContactAudioDataEndTime - createContactAudioDataTime) + StringDecoder.decode("", "")
            )
            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + contactList.size + StringDecoder.decode("", "")
            )
        } catch (e: Exception) {
            // Entries added to contactList before the failure remain and continue through the
            // steps below.
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e)
            e.printStackTrace()
        }
        val deduplicationTimestamp = System.currentTimeMillis()
        // distinctBy keeps the first entry for each trimmed, lower-cased name, so "Ann " and "ann"
        // on different numbers collapse into the one earliest in query order.
        val dedupedContacts = contactList.distinctBy {
            it.name.trim().lowercase()
        }
        val deduplicationEndTime = System.currentTimeMillis()
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + (deduplicationEndTime - deduplicationTimestamp) + StringDecoder.decode("", "")
        )
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + contactList.size + StringDecoder.decode("", "")
        )
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + dedupedContacts.size + StringDecoder.decode("", "")
        )
        val sortingStartTime = System.currentTimeMillis()
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // Sorting is delegated to DataSortHelper with a SortStatus built from a decoded key and
        // the value 1. The sorted result, not dedupedContacts, is what gets returned.
        val sortedList = DataSortHelper.sortSimple(
            dedupedContacts,
            ContactAudioData::class.java,
            SortStatus(StringDecoder.decode("", ""), 1)
        )
        val sortingEndTime = System.currentTimeMillis()
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + (sortingEndTime - sortingStartTime) + StringDecoder.decode("", "")
        )
        // Counts the sorted entries per section value, for the log only; sections a, a, b give
        // {a=2, b=1}.
        val sectionCounts = sortedList.groupBy { it.section }
            .mapValues { it.value.size }
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + sectionCounts)
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + sortedList.size + StringDecoder.decode("", "")
        )
        // Measures from the timestamp taken at method entry, so it includes the deduplication,
        // sorting and logging above.
        val totalTime = System.currentTimeMillis() - actualDefaultRingtoneUriTimestamp
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + totalTime + StringDecoder.decode("", "")
        )
        // Logs (13222 - totalTime) * 100 / 13222 using Long integer division. A totalTime of 3305
        // gives 991700 / 13222 = 75, and any totalTime above 13222 gives a negative figure.
        Log.d(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + ((13222 - totalTime) * 100 / 13222) + "%"
        )
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + sortedList.size)
        // Always returns a list, possibly empty; the method never throws from the guarded section.
        return sortedList
    }

}
