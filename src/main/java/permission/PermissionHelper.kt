/*
 * Holds one constant string: a tag naming the permission fragment.
 */
package permission

object PermissionHelper {
    const val FRAGMENT_TAG = "PermissionFragment"
}
