package cn.draritro.gamesdk.base.entity

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation

/**
 * A channel's own splash picture for WelcomeActivity.
 */
class SdkChannelSplash(
    val splashImageView: View,
    val layoutParams: ViewGroup.LayoutParams?,
    val animation: Animation?
)
