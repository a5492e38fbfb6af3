/*
 * Receives which requested permissions ended up granted and which were denied.
 */
package cn.draritro.gamesdk.api

interface PermissionCallBack {
    fun checkPermissionResult(grantedPermission: Array<String>?, deniedPermission: Array<String>?)
}
