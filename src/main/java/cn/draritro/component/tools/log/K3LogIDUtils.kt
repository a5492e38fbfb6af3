/*
 * Holds the ids used to correlate log lines.
 */
package cn.draritro.component.tools.log

import java.util.UUID

/**
 * The session id names one run of the app; the action id one user action (login, pay…) within it.
 */
object K3LogIDUtils {
    /**
     * Fixed when the object first loads, so it lasts for the whole process.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * Stays empty until resetActionId is first called; each reset draws a new random UUID.
     */
    private var actionId = ""

    @JvmStatic
    fun getSessionID(): String = sessionId

    @JvmStatic
    fun resetActionId() {
        actionId = UUID.randomUUID().toString()
    }
}
