package com.dratavia.ideallife.view

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.dratavia.ideallife.R
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent

/** The guide's hint under the AI button; a tap on it closes the guide and asks for the assistant. */
class SimpleComponent : Component {

    override fun getView(inflater: LayoutInflater): View {
        val hint = inflater.inflate(R.layout.layout_ai_tips, null)
        hint.setOnClickListener {
            RxBusHelper.post(BaseEvent.withType("commonclose_ai_tips"))
            // The guide's mask is the hint's parent; its click dismisses the guide.
            (it.parent as View).performClick()
        }
        return hint
    }

    override fun getAnchor() = Component.ANCHOR_BOTTOM

    override fun getFitPosition() = Component.FIT_END

    override fun getXOffset() = 0

    override fun getYOffset() = 8
}
