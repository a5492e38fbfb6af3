/*
 * Launch screen that prepares the SDK, shows a splash and then hands off to the game's main
 * activity. onCreate builds a black full-screen layout and starts beforeInit, whose callback posts
 * SdkInitRunnable, which in turn calls loadWelcomeSplash. That method picks a channel splash, an
 * orientation background or no splash at all. The end of each splash animation calls enterGame,
 * which passes on any deep link extras and finishes this activity.
 */
package cn.draritro.gamesdk

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.view.K3ResUtils
import cn.draritro.gamesdk.base.entity.CommonParamMap
import cn.draritro.gamesdk.base.entity.SdkChannelSplash
import cn.draritro.gamesdk.base.inter.IResponse
import cn.draritro.gamesdk.base.util.MetaDataUtil

class WelcomeActivity : Activity() {

    /**
     * Holds the splash views; it is created in onCreate and stays null on the brought-to-front
     * path, where nothing is shown.
     */
    private var rootLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //MainActivity已经启动
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            //直接从桌面图标冷启动时，读取到deeplink，且MainActivity已经启动，在这里重新启动
            enterGame(true)
            return
        }
        // Reached only on a fresh launch, because a relaunch that brings the task to front has
        // already gone to enterGame(true) and returned.
        K3Logger.d(null, true, true)
        // The auto_test entry put here survives CommonParamMap.init, because init only overwrites
        // its own keys.
        if (intent.getBooleanExtra("log_debug", false)) {
            K3Logger.LOG_DEBUG = true
            CommonParamMap.put("auto_test", 1)
            K3Logger.d("log_debug=true", true, true)
        }
        rootLayout = LinearLayout(this)
        rootLayout?.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        rootLayout?.gravity = Gravity.CENTER
        // Opaque black, shown until a splash is chosen.
        rootLayout?.setBackgroundColor(Color.BLACK)
        setContentView(rootLayout)

        // The callback's three arguments are ignored; the splash choice only starts once
        // beforeInit reports back and the runnable is posted through K3MainThreadExecutor.
        KKKGameSdk.getInstance().beforeInit(this) { _, _, _ ->
            K3MainThreadExecutor.execute(SdkInitRunnable(this))
        }
    }

    /**
     * A channel-supplied splash wins; otherwise the manifest logo flag chooses between the
     * orientation background and entering the game at once.
     */
    internal fun loadWelcomeSplash() {
        KKKGameSdk.getInstance().initWelcomeActivity(this) { _, _, sdkChannelSplash: SdkChannelSplash? ->
            if (sdkChannelSplash != null) {
                K3Logger.d("展示渠道指定的闪屏图片")
                //展示渠道指定的闪屏图片
                showSplashView(sdkChannelSplash)
                return@initWelcomeActivity
            }
            //是否展示3K闪屏由AndroidManifest中3KWAN_HasLogo的meta-data决定
            if (MetaDataUtil.getHasLogo(this@WelcomeActivity)) {
                K3Logger.d("展示3KWAN_HasLogo配置的闪屏图片")
                showOrientationBackground()
            } else {
                enterGame()
            }
        }
    }

    /**
     * Replaces the black placeholder with the channel's image view, using its layout params when
     * given. It then plays the channel animation, or a default fade from 0.3 to full alpha over
     * 1500 ms, and moves on to enterGame when the animation ends.
     */
    private fun showSplashView(sdkChannelSplash: SdkChannelSplash) {
        rootLayout?.removeAllViews()
        if (sdkChannelSplash.layoutParams != null) {
            rootLayout?.addView(sdkChannelSplash.splashImageView, sdkChannelSplash.layoutParams)
        } else {
            rootLayout?.addView(sdkChannelSplash.splashImageView)
        }
        val animation: Animation
        if (sdkChannelSplash.animation != null) {
            animation = sdkChannelSplash.animation!!
        } else {
            animation = AlphaAnimation(0.3f, 1.0f)
            animation.duration = 1500
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                enterGame()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        rootLayout?.animation = animation
    }

    /**
     * Picks a portrait or landscape drawable by name, and any other orientation gives id 0. A zero
     * id from either source skips the splash and enters the game straight away; otherwise the
     * drawable becomes the layout background under the same 1500 ms fade.
     */
    private fun showOrientationBackground() {
        val orientation = resources.configuration.orientation
        val backgroundImageId: Int = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                K3ResUtils.getViewId(this, "kkk_welecome", "drawable")
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                K3ResUtils.getViewId(this, "kkk_welecome_land", "drawable")
            }
            else -> {
                0
            }
        }
        //不存在展示图片直接跳过
        if (backgroundImageId == 0) {
            enterGame()
            return
        }
        rootLayout?.removeAllViews()
        rootLayout?.setBackgroundResource(backgroundImageId)
        val animation: Animation = AlphaAnimation(0.3f, 1.0f)
        animation.duration = 1500
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                enterGame()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        rootLayout?.animation = animation
    }

    /**
     * 是否从MainActivity重新启动
     *
     * @param reStart
     */
    fun enterGame(reStart: Boolean = false) {
        //直接从启动图标启动，如果没有读取到deepLinkBundle，跳过以下流程
        val deepLinkBundle = deepLinkBundle
        // With reStart true and no deep link there is nothing to hand over, so the activity just
        // finishes without starting the game again.
        if (reStart && (deepLinkBundle == null)) {
            finish()
            return
        }

        //优先使用配置的主Activity
        val mainActivity = MetaDataUtil.getKKKMainActivityName(this)
        var gameIntent: Intent? = null
        if (mainActivity != null) {
            gameIntent = Intent(this, Class.forName(mainActivity))
            K3Logger.d("跳到游戏界面 $mainActivity")
        } else {
            val gameUrl = packageName
            // Without that meta-data, the intent uses the package name as its action string.
            gameIntent = Intent(gameUrl)
            K3Logger.d("跳到游戏界面 $gameUrl")
        }
        gameIntent?.let {
            //deepLink
            if (deepLinkBundle != null) {
                it.putExtras(deepLinkBundle)
            }
            startActivity(it)
        }
        // The activity finishes on every path that gets this far, so the welcome screen is not
        // left behind the game.
        finish()
    }

    /**
     * Recomputed from the launch intent on each read. It needs scheme k3scheme, a host equal to
     * the app's package name, path /k3sdk and type=deep_game. Such a link with k3_params=abc gives
     * a Bundle whose k3_params is abc, while any mismatch returns null.
     */
    private val deepLinkBundle: Bundle?
        get() {
            //处理deepParams
            if (TextUtils.equals(intent?.data?.scheme, "k3scheme")
                && TextUtils.equals(intent?.data?.host, packageName)
                && TextUtils.equals(intent?.data?.path, "/k3sdk")
            ) {
                val type = intent?.data?.getQueryParameter("type")
                val params =
                    intent?.data?.getQueryParameter("k3_params")
                K3Logger.d("解析deeplink $type $params")
                if (TextUtils.equals(type, "deep_game")) {
                    val bundle = Bundle()
                    bundle.putString("k3_params", params)
                    return bundle
                }
            }
            return null
        }
}
