package com.dratavia.ideallife.updater

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.dratavia.ideallife.R

/** The Updater's surface: an update prompt or a progress card over the app; callable from any thread. */
class UpdaterFragment : Fragment() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_updater, container, false)

    /** Runs [block] on the main thread with the fragment's view, if it has one by then. */
    private fun onView(block: (View) -> Unit) {
        mainHandler.post { view?.let(block) }
    }

    fun toast(msg: String) = ToastUtils.showShort(msg)

    fun hide() = onView { it.visibility = View.GONE }

    fun showProgress(title: String?, subtitle: String?) = onView {
        show(it, title, subtitle, progress = true)
        it.findViewById<ProgressBar>(R.id.progress_updater).progress = 0
    }

    /** [progress] runs from 0 to 1. */
    fun updateProgress(progress: Float) = onView {
        it.findViewById<ProgressBar>(R.id.progress_updater).progress = (progress * 100).toInt()
    }

    fun updateProgressMessage(msg: String?) = onView { it.findViewById<TextView>(R.id.txt_updater_title).text = msg }

    /** The new-version prompt; a forced update offers no ignore button. */
    fun showMessage(version: String?, description: String?, force: Boolean, onUpdate: View.OnClickListener, onIgnore: View.OnClickListener) =
        onView {
            show(it, getString(R.string.updater_new_version, version), description, progress = false)
            it.findViewById<View>(R.id.btn_updater_update).setOnClickListener(onUpdate)
            val ignore = it.findViewById<View>(R.id.btn_updater_ignore)
            ignore.visibility = if (force) View.GONE else View.VISIBLE
            ignore.setOnClickListener(onIgnore)
        }

    private fun show(root: View, title: String?, content: String?, progress: Boolean) {
        root.visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.txt_updater_title).text = title
        val text = root.findViewById<TextView>(R.id.txt_updater_content)
        text.text = content
        text.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.progress_updater).visibility = if (progress) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.ll_updater_buttons).visibility = if (progress) View.GONE else View.VISIBLE
    }
}
