/*
 * Marks the SDK as pre-initialised, then asks the welcome screen to choose its splash.
 */
package cn.draritro.gamesdk

class SdkInitRunnable(private val activity: WelcomeActivity) : Runnable {
    override fun run() {
        KKKGameSdk.isBeforeInited = true
        activity.loadWelcomeSplash()
    }
}
