/*
 * Mutable holder for an endpoint, project, logstore and a key id, secret and token, delivered
 * through UploadCallback.
 */
package cn.draritro.apm.datasdk

class SecurityConfig {
    var endpoint: String? = null
    var project: String? = null
    var logstore: String? = null
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
}
