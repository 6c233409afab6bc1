package com.sollenia.sdk.manager

import android.webkit.WebView

/** Holds the app's main web view. */
object WebViewManager {
    var main: WebView? = null
}
