package com.dratavia.module_common_business

import com.dratavia.ideallife.startApp
import com.dratavia.ideallife.waitFor
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The error path of every request: the server's message is shown and the answer is not handled. */
@RunWith(RobolectricTestRunner::class)
class CommSubscriberTest {

    @Test
    fun refusedRequestShowsServerMessage() {
        startApp(token = "demo-token", phone = "13800138000")
        RxBusHelper.post(BaseEvent.withType("commonsave_msg_read").apply { params = mapOf("id" to 999) })
        waitFor { ShadowToast.showedCustomToast("消息不存在", android.R.id.message) }
    }
}
