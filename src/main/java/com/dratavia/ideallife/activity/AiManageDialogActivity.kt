/*
 * Follows the assistant's progress through BaseEvents from the RxBus for as long as the activity
 * lives. Input and begin events set a status text, a result event that carries a CellWidgetEntity
 * shows its title and opens its link, and a completed event finishes the activity. The
 * subscription is made in onCreate and disposed in onDestroy.
 */
package com.dratavia.ideallife.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The voice assistant's dialog: shows its state, opens a result, closes when it completes. */
class AiManageDialogActivity : Activity() {

    private lateinit var events: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_manage_dialog)
        val state = findViewById<TextView>(R.id.txt_ai_state)
        // The handlers touch views, so events are moved to the main thread. Event types not named
        // in the when are ignored.
        events = RxBusHelper.toObservable(BaseEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event.type) {
                    "commonai_input" -> state.setText(R.string.ai_listening)
                    "commonai_begin" -> state.setText(R.string.ai_answering)
                    "commonai_result" -> (event.params["result"] as? CellWidgetEntity)?.let {
                        // Reached only when params["result"] is a CellWidgetEntity. A missing
                        // value or one of another type is skipped by the safe cast.
                        state.text = it.title
                        CommonBusinessUtils.goLink(this, it)
                    }
                    "commonai_completed" -> finish()
                }
            }
    }

    override fun onDestroy() {
        // Disposing stops bus events from reaching a destroyed activity and its views.
        events.dispose()
        super.onDestroy()
    }
}
