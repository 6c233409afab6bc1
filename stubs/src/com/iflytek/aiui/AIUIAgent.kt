// Small stand-in written for this project for the iFlytek AIUI SDK (com.iflytek.aiui).
package com.iflytek.aiui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * The speech service is not available here: the agent only acknowledges the wake message (7) with the
 * wake event (4) and the start-record message (22) with the record-started event (11). After
 * [destroy] it delivers no event.
 */
class AIUIAgent private constructor(private var listener: AIUIListener?) {

    fun sendMessage(message: AIUIMessage) {
        val eventType = when (message.msgType) {
            7 -> 4
            22 -> 11
            else -> return
        }
        Handler(Looper.getMainLooper()).post { listener?.onEvent(AIUIEvent(eventType, 0, 0, null, Bundle())) }
    }

    fun destroy() {
        listener = null
    }

    companion object {
        @JvmStatic
        fun createAgent(context: Context, params: String, listener: AIUIListener): AIUIAgent? = AIUIAgent(listener)
    }
}

class AIUIMessage(val msgType: Int, val arg1: Int, val arg2: Int, val params: String?, val data: ByteArray?)

class AIUIEvent(val eventType: Int, val arg1: Int, val arg2: Int, val info: String?, val data: Bundle)

interface AIUIListener {
    fun onEvent(event: AIUIEvent)
}
