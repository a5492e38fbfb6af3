/*
 * Log modes: none, or the init, login/register and pay flows.
 */
package cn.draritro.component.tools.log

enum class K3LogMode {
    NONE, INIT, LOGIN_REGISTER, PAY
}
