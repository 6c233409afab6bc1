package com.sollenia.sdk.manager

object CallbackManager {
    interface Callback {
        fun onFailed(code: String, message: String) {}

        fun onProgress(progress: Int, code: String, message: String) {}

        fun onSuccess(result: Any?)
    }
}
