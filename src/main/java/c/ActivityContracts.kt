package c

import androidx.activity.result.contract.ActivityResultContracts

/** The activity-result contracts under the shrunk names the ringtone fragments use. */
typealias e_2 = ActivityResultContracts.StartActivityForResult
typealias d_2 = ActivityResultContracts.RequestPermission
