/*
 * Reports whether a config fetch succeeded, with a nullable SecurityConfig.
 */
package cn.draritro.apm.datasdk

interface UploadCallback {
    fun onConfigResult(isSucceed: Boolean, aliConfig: SecurityConfig?)
}
