package com.dratavia.ideallife.activity

import com.dratavia.module_common_business.view.GTDialog

/** "Just looking" on the project prompt: closes it. */
object ProjectChooseCancelListener : GTDialog.OnDialogClickListener {
    override fun onClick(dialog: GTDialog) = dialog.dismiss()
}
