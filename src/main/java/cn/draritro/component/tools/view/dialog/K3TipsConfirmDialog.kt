/*
 * A confirm dialog that builds its whole view in code during onCreate: a centred title, a message,
 * and a row with cancel on the left and confirm on the right. Nothing is built until the first
 * show triggers onCreate.
 */
package cn.draritro.component.tools.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView
import cn.draritro.component.tools.device.K3DensityUtils

/**
 * 标题、内容和确定/取消两个按钮的提示框；按钮只回调其监听，由监听决定是否关闭
 */
class K3TipsConfirmDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val confirmText: String,
    private val cancelText: String,
    private val confirmListener: View.OnClickListener,
    private val cancelListener: View.OnClickListener
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only touches outside the dialog are ignored; back still cancels, since setCancelable
        // keeps its default.
        setCanceledOnTouchOutside(false)
        // 16 dp converted to pixels, used for the outer padding and the message's vertical gaps.
        val padding = K3DensityUtils.dip2px(context, 16f)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.rgb(255, 255, 255))
        layout.setPadding(padding, padding, padding, padding)

        val titleView = TextView(context)
        titleView.text = title
        titleView.textSize = 18f
        titleView.setTextColor(Color.rgb(0, 0, 0))
        titleView.gravity = Gravity.CENTER
        layout.addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val messageView = TextView(context)
        messageView.text = message
        messageView.textSize = 15f
        messageView.setTextColor(Color.rgb(51, 51, 51))
        // Padding above and below the message separates it from the title and the buttons.
        messageView.setPadding(0, padding, 0, padding)
        layout.addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val buttonLayout = LinearLayout(context)
        buttonLayout.orientation = LinearLayout.HORIZONTAL
        layout.addView(buttonLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val cancelButton = Button(context)
        cancelButton.text = cancelText
        cancelButton.setOnClickListener(cancelListener)
        // Width 0 with weight 1 on both buttons splits the row into equal halves.
        buttonLayout.addView(cancelButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        val confirmButton = Button(context)
        confirmButton.text = confirmText
        confirmButton.setOnClickListener(confirmListener)
        buttonLayout.addView(confirmButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        setContentView(layout)
    }
}
