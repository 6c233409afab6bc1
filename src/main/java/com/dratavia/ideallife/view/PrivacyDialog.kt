/*
 * Shows the privacy consent as an untitled dialog that the back key and outside taps cannot close.
 * Confirm calls the ensure listener and then dismisses the dialog. Refuse dismisses it and
 * finishes the owning activity. onCreate reads the create-view listener, so it has to be set
 * before the first show, and that listener runs after both buttons are wired.
 */
package com.dratavia.ideallife.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import com.dratavia.ideallife.R

/** The privacy consent: confirming runs the ensure listener, refusing closes the activity. */
class PrivacyDialog(private val activity: Activity) : Dialog(activity) {

    interface OnDialogCreatViewListener {
        fun onCreate()
    }

    interface OnEnsureListener {
        fun onEnsure()
    }

    private var createViewListener: OnDialogCreatViewListener? = null
    private var ensureListener: OnEnsureListener? = null

    fun setOnDialogCreatViewListener(listener: OnDialogCreatViewListener) {
        createViewListener = listener
    }

    fun setOnEnsureListener(listener: OnEnsureListener) {
        ensureListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            ensureListener?.onEnsure()
            dismiss()
        }
        findViewById<View>(R.id.btn_refuse).setOnClickListener {
            dismiss()
            activity.finish()
        }
        createViewListener?.onCreate()
    }
}
