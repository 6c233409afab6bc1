package com.dratavia.module_common_business

import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Request observer: a [BaseResponse] with a code other than 0, or a failure, is shown as a toast;
 * anything else goes to [onResponse].
 */
abstract class CommSubscriber<T : Any>(protected val mContext: Context, text: String) : Observer<T> {

    abstract fun onResponse(response: T)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        if (t is BaseResponse<*> && t.code != 0) {
            ToastUtils.showShort(t.msg)
        } else {
            onResponse(t)
        }
    }

    override fun onError(e: Throwable) {
        ToastUtils.showShort(e.message ?: e.toString())
    }

    override fun onComplete() {}
}
