/*
 * Builds the styled text for the privacy dialog once its view is created. Two fixed character
 * ranges of txt are coloured and made clickable. Tapping either range serialises a one-entry map
 * keyed "url" to JSON and routes it through NavRouter to "/gt/link", with the main activity as
 * context. The dialog's agreement TextView then gets the text and a LinkMovementMethod.
 */
package com.dratavia.ideallife.activity

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.ideallife.R
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.platform.router.NavRouter

class JudgePrivacyListener(private val mainActivity: MainNativeActivity, private val txt: String, private val dialog: PrivacyDialog) : PrivacyDialog.OnDialogCreatViewListener {
    override fun onCreate() {
        val spBuilder = SpannableStringBuilder()
        spBuilder.append(txt)
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
        // This is a second, separate colour span because one span object can sit at only one range
        // of a Spannable; setting it again would move it.
        val foregroundPrivacyColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))

        val clickSpan1 = object: ClickableSpan(){
            override fun onClick(widget: View) {
                var params = HashMap<String, String>()
                params["url"] = "https://h5.example/ruxin-H5/userDeal?terminalId=123"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(mainActivity,"/gt/link")

            }

            // Skipping super drops ClickableSpan's default underline and link colour, so the
            // colour comes only from the ForegroundColorSpan.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false

            }

        }
        val clickPrivacySpan1 = object: ClickableSpan(){
            override fun onClick(widget: View) {
                var params = HashMap<String, String>()
                params["url"] = "https://h5.example/ruxin-H5/userPrivacy?terminalId=123"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(mainActivity,"/gt/link")

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false

            }

        }
        // Colour and link the agreement and privacy policy titles inside the dialog text
        spBuilder.setSpan(clickSpan1, 60, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // End offsets are exclusive, and txt must hold at least 75 characters or setSpan throws.
        spBuilder.setSpan(foregroundColorSpan, 60, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spBuilder.setSpan(foregroundPrivacyColorSpan, 70, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spBuilder.setSpan(clickPrivacySpan1, 70, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        dialog.findViewById<TextView>(R.id.txt_agreement).text = spBuilder
        // Without this movement method the TextView would not pass taps to the ClickableSpans.
        dialog.findViewById<TextView>(R.id.txt_agreement).movementMethod = LinkMovementMethod.getInstance()
    }

}
