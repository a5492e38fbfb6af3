/*
 * Four kinds of log operation; the values carry no data.
 */
package cn.draritro.apm.datasdk.entity

enum class LogModelType {
    WRITE,
    FLUSH,
    UPLOAD,
    FLUSH_UPLOAD
}
