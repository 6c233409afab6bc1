/*
 * Base of the business fragments. It inflates getLayoutId, and in onViewCreated it sets the
 * context and a CacheUtil over a gt_cache folder in the cache dir. It then subscribes onEvent to
 * every RxBus BaseEvent on the main thread and calls initView, onFirstView and initData in that
 * order. onUserVisible hears from onResume while the fragment is not hidden and from every hide or
 * show change. The event subscription and the requests made through startRequest share one
 * CompositeDisposable, which is cleared in onDestroyView so their callbacks stop with the view.
 */
package com.dratavia.module_common_business

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dratavia.module_common_business.utils.CacheUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Base of the business fragments: layout, lifecycle hooks, RxBus events and requests, all tied to the view.
 */
abstract class BaseDrataviaFragment : Fragment() {

    /**
     * Set in onViewCreated, and reading it before then throws.
     */
    lateinit var mActivityCtx: Context
    lateinit var mCacheUtil: CacheUtil

    // Event subscription and requests, cleared when the view is destroyed.
    private val mDisposables = CompositeDisposable()

    abstract fun getLayoutId(): Int
    open fun initView(view: View) {}
    open fun initData() {}
    open fun onFirstView() {}
    open fun onUserVisible(isVisible: Boolean) {}
    /** The host activity asks this first on back; true when handled. */
    open fun onBackPressed(): Boolean = false
    open fun onEvent(baseEvent: BaseEvent) {}

    /** The view from [onCreateView]; support Fragment 28 has no requireView() of its own. */
    fun requireView(): View = checkNotNull(view) { "Fragment $this has no view" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivityCtx = requireActivity()
        mCacheUtil = CacheUtil(File(mActivityCtx.cacheDir, "gt_cache"))
        mDisposables.add(
            RxBusHelper.toObservable(BaseEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onEvent(it) }
        )
        // initView runs before initData, so the data code can rely on the views being set up.
        initView(view)
        onFirstView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the fragment is hidden, since onHiddenChanged reports it once shown.
        if (!isHidden) onUserVisible(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onUserVisible(!hidden)
    }

    override fun onDestroyView() {
        // clear disposes everything but leaves the container usable, so a view created again can
        // add new subscriptions.
        mDisposables.clear()
        super.onDestroyView()
    }

    fun <T> startRequest(observable: Observable<T>, subscriber: Observer<T>) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> by subscriber {
                override fun onSubscribe(d: Disposable) {
                    mDisposables.add(d)
                    subscriber.onSubscribe(d)
                }
            })
    }
}
