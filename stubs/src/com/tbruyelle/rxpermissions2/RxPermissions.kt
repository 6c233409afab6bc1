// Small stand-in written for this project for the RxPermissions library (com.tbruyelle.rxpermissions2).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions(private val fragment: Fragment) {

    /** Emits true once all [permissions] are granted, asking the user for the missing ones first. */
    fun request(vararg permissions: String): Observable<Boolean> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return Observable.just(true)
        val manager = fragment.childFragmentManager
        val asker = manager.findFragmentByTag(TAG) as? AskFragment
            ?: AskFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        return AsyncSubject.create<Boolean>().also {
            asker.result = it
            asker.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        }
    }

    /** Headless fragment that receives the answer to the permission request. */
    class AskFragment : Fragment() {
        internal var result: AsyncSubject<Boolean>? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            result?.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result?.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
