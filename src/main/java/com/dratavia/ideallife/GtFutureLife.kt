package com.dratavia.ideallife

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.Utils
import java.lang.ref.WeakReference

class GtFutureLife : Application() {

    // The activity most recently created or resumed, which asks for permissions.
    private var frontActivity: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = setFront(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) = setFront(activity)
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (frontActivity?.get() === activity) frontActivity = null
            }
        })
    }

    private fun setFront(activity: Activity) {
        frontActivity = WeakReference(activity)
    }

    /** Asks, through the activity in front, for the manifest's permissions that are not granted yet. */
    fun initPermission() {
        val activity = frontActivity?.get() ?: return
        val missing = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_PERMISSIONS)
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 1
        private lateinit var instance: GtFutureLife

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getVersionName(): String = BuildConfig.VERSION_NAME

        @JvmStatic
        fun getVersionCode() = BuildConfig.VERSION_CODE

        @JvmStatic
        fun getApplicationId(): String = BuildConfig.APPLICATION_ID
    }
}
