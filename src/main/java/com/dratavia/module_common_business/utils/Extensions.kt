package com.dratavia.module_common_business.utils

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil

private const val FAST_CLICK_GAP_MS = 500L

/** Loads [url] cropped to the view with corners of [radius] dp. */
fun ImageView.loadRoundImage(context: Context, url: String?, radius: Int) {
    val radiusPx = DisplayUtil.dip2px(context, radius.toFloat()).toInt()
    Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(radiusPx)).into(this)
}

fun ImageView.loadNetUrl(context: Context, url: String?, options: RequestOptions) {
    Glide.with(context).load(url).apply(options).into(this)
}

/** A click listener that ignores a click coming within [FAST_CLICK_GAP_MS] of the last one it ran. */
fun View.setOnVoidFastClickListener(action: (View) -> Unit) {
    var last = -FAST_CLICK_GAP_MS
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= FAST_CLICK_GAP_MS) {
            last = now
            action(it)
        }
    }
}
