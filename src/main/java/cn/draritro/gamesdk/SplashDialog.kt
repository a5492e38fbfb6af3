/*
 * A full-screen dialog that cannot be cancelled, showing the kkk_splash.png asset cropped to fill
 * the screen. Call hasSplashImage first: show opens the asset without checking, and opening a
 * missing asset throws.
 */
package cn.draritro.gamesdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView

class SplashDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    fun hasSplashImage(context: Context): Boolean {
        // Lists only the assets root, so the image must sit directly there.
        return context.assets.list("")?.contains(SPLASH_IMAGE) == true
    }

    override fun show() {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Decodes the image on the calling thread on every show; use closes the stream afterwards.
        imageView.setImageBitmap(context.assets.open(SPLASH_IMAGE).use { BitmapFactory.decodeStream(it) })
        setContentView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setCancelable(false)
        super.show()
    }

    private companion object {
        const val SPLASH_IMAGE = "kkk_splash.png"
    }
}
