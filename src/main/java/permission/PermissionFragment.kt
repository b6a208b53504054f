package permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * Headless fragment of MainActivity that asks for the audio permission: once it is granted
 * [startupCallback] runs, otherwise [initCallback].
 */
class PermissionFragment : Fragment() {

    var startupCallback: (() -> Unit)? = null
    var initCallback: (() -> Unit)? = null

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startupCallback?.invoke() else initCallback?.invoke()
    }

    fun requestPermission(permission: String, request: Boolean) {
        if (PermissionUtil.hasPermission(requireContext(), permission)) {
            startupCallback?.invoke()
        } else if (request) {
            launcher.launch(permission)
        } else {
            initCallback?.invoke()
        }
    }
}
