/*
 * Builds a loading dialog through Builder: a dark translucent box on a transparent window, holding
 * a spinner and optionally a line of text below it. The text appears only when hasMessage(true) is
 * set; setMessage alone just stores its values.
 */
package cn.draritro.component.tools.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.ProgressBar
import android.widget.TextView
import cn.draritro.component.tools.device.K3DensityUtils

/**
 * 圆形进度加载框，可带一行文字；不可取消
 */
class K3CircleProgressLoadingDialog private constructor(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var message = ""
        private var messageSizeSp = 14
        /**
         * Alpha, red, green and blue, each 0 to 255; the default is opaque white.
         */
        private var messageArgb = intArrayOf(255, 255, 255, 255)
        private var hasMessage = false

        /**
         * argb must hold at least four entries in a, r, g, b order, or build fails when indexing
         * it.
         */
        fun setMessage(message: String, sizeSp: Int, argb: IntArray): Builder {
            this.message = message
            this.messageSizeSp = sizeSp
            this.messageArgb = argb
            return this
        }

        fun hasMessage(hasMessage: Boolean): Builder {
            this.hasMessage = hasMessage
            return this
        }

        fun build(): K3CircleProgressLoadingDialog {
            val dialog = K3CircleProgressLoadingDialog(context)
            // Must come before setContentView, because Android rejects window features once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The back button cannot close it, so the caller must dismiss it.
            dialog.setCancelable(false)
            // Clears the default dialog frame, so only the layout's own background shows.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val padding = K3DensityUtils.dip2px(context, 16f)

            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.gravity = Gravity.CENTER
            // Alpha 160 of 255 makes the black about 63% opaque.
            layout.setBackgroundColor(Color.argb(160, 0, 0, 0))
            layout.setPadding(padding, padding, padding, padding)
            layout.addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

            if (hasMessage) {
                val textView = TextView(context)
                textView.text = message
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSizeSp.toFloat())
                textView.setTextColor(Color.argb(messageArgb[0], messageArgb[1], messageArgb[2], messageArgb[3]))
                // Half the box padding (for example, 8 dp) separates the text from the spinner.
                textView.setPadding(0, padding / 2, 0, 0)
                layout.addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
            dialog.setContentView(layout)
            return dialog
        }
    }
}
