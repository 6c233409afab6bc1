package com.dratavia.ideallife.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.ideallife.updater.UpdateState
import com.dratavia.ideallife.updater.Updater

/** The web shell that shows the H5 bundle (from the assets or from a hot update). */
@SuppressLint("SetJavaScriptEnabled")
class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // A hot-updated bundle lives in the app's files folder.
        settings.allowFileAccess = true
        webViewClient = WebViewClient()
    }

    /** Told by the Updater when its check ends; loads the bundle's index page if nothing is shown yet. */
    fun onUpdateStateChanged(state: UpdateState) {
        LogUtil.d(TAG, "update state $state")
        post { if (url == null) loadUrl(Updater.getInstance().indexUrl) }
    }

    private companion object {
        const val TAG = "BaseWebView"
    }
}
