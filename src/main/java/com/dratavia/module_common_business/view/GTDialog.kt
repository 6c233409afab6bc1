package com.dratavia.module_common_business.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.dratavia.module_common_business.R

/**
 * A dialog with a title, a content text and two buttons; the layout holds the ids
 * txt_title, txt_content, btn_cancel and btn_ensure.
 */
class GTDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun interface OnDialogClickListener {
        fun onClick(dialog: GTDialog)
    }

    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var content: String? = null
        private var layoutId = R.layout.common_gt_dialog
        private var cancel: Pair<String, OnDialogClickListener>? = null
        private var ensure: Pair<String, OnDialogClickListener>? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setContent(content: String) = apply { this.content = content }
        fun setLayoutId(layoutId: Int) = apply { this.layoutId = layoutId }
        fun setOnCancelListener(text: String, listener: OnDialogClickListener) = apply { cancel = text to listener }
        fun setOnEnsureListener(text: String, listener: OnDialogClickListener) = apply { ensure = text to listener }

        fun show(): GTDialog {
            val dialog = GTDialog(activity)
            dialog.setContentView(layoutId)
            dialog.findViewById<TextView>(R.id.txt_title).text = title
            dialog.findViewById<TextView>(R.id.txt_content).text = content
            bindButton(dialog, R.id.btn_cancel, cancel)
            bindButton(dialog, R.id.btn_ensure, ensure)
            dialog.show()
            return dialog
        }

        // A button click closes the dialog, then runs its listener.
        private fun bindButton(dialog: GTDialog, id: Int, button: Pair<String, OnDialogClickListener>?) {
            val view = dialog.findViewById<TextView>(id)
            view.text = button?.first
            view.setOnClickListener {
                dialog.dismiss()
                button?.second?.onClick(dialog)
            }
        }
    }
}
