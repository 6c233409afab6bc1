package com.dratavia.platform.eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** App-wide event bus. */
object RxBusHelper {
    private val bus = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun post(event: Any) = bus.onNext(event)

    fun <T> toObservable(type: Class<T>): Observable<T> = bus.ofType(type)
}
