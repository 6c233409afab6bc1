/*
 * Draws the updater overlay inside its own view. The overlay is either a prompt with update and
 * ignore buttons or a card with a progress bar. Each view change is posted to the main thread and
 * applied only if the fragment still has a view when the post runs, while toast goes straight to
 * ToastUtils.
 */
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

/** The Updater's surface over the app: an update prompt or a progress card. Callable from any thread. */
class UpdaterFragment : Fragment() {

    /**
     * A handler on the main looper, used to move every view change onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_updater, container, false)

    // Runs on the main thread with the view, if there is one by then.
    private fun onView(block: View.() -> Unit) {
        // Posts run in the order they were made, so showProgress followed by updateProgress is
        // applied in that order.
        mainHandler.post { view?.block() }
    }

    fun toast(msg: String) = ToastUtils.showShort(msg)

    fun hide() = onView { visibility = View.GONE }

    fun showProgress(title: String?, subtitle: String?) = onView {
        show(title, subtitle, progress = true)
        // Resets the bar so that a new download starts from empty.
        findViewById<ProgressBar>(R.id.progress_updater).progress = 0
    }

    /** [progress] runs from 0 to 1. */
    fun updateProgress(progress: Float) = onView { findViewById<ProgressBar>(R.id.progress_updater).progress = (progress * 100).toInt() }

    /**
     * Replaces only the title and leaves the bar and the content text as they are.
     */
    fun updateProgressMessage(msg: String?) = onView { findViewById<TextView>(R.id.txt_updater_title).text = msg }

    /** The new-version prompt; a forced update offers no ignore button. */
    fun showMessage(version: String?, description: String?, force: Boolean, onUpdate: View.OnClickListener, onIgnore: View.OnClickListener) =
        onView {
            // The title is the version filled into updater_new_version. The description becomes
            // the content text, which is hidden when empty.
            show(getString(R.string.updater_new_version, version), description, progress = false)
            findViewById<View>(R.id.btn_updater_update).setOnClickListener(onUpdate)
            val ignore = findViewById<View>(R.id.btn_updater_ignore)
            ignore.visibility = if (force) View.GONE else View.VISIBLE
            // The listener is set even while the button is hidden, which replaces the handler of
            // any earlier prompt.
            ignore.setOnClickListener(onIgnore)
        }

    /**
     * Switches the shared layout. Progress mode shows the bar and hides the buttons, and prompt
     * mode does the opposite.
     */
    private fun View.show(title: String?, content: String?, progress: Boolean) {
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_updater_title).text = title
        val text = findViewById<TextView>(R.id.txt_updater_content)
        text.text = content
        text.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.progress_updater).visibility = if (progress) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_updater_buttons).visibility = if (progress) View.GONE else View.VISIBLE
    }
}
