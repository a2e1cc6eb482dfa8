/*
 * Forwards permission requests and rationale checks unchanged to the given edit activity's
 * framework methods.
 */
package cn.galrafen.cmaker.ui.edit

object EditActivityPermissions {
    fun requestPermissions(activity: EditActivity, permissions: Array<String>?, requestCode: Int) {
        activity.requestPermissions(permissions, requestCode)
    }

    fun shouldShowRequestPermissionRationale(
            activity: EditActivity,
            permission: String?
    ): Boolean {
        return activity.shouldShowRequestPermissionRationale(permission)
    }
}
