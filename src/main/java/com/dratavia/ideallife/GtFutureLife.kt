package com.dratavia.ideallife

import android.app.Application
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

class GtFutureLife : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Also registers utilcode's activity lifecycle callbacks, which track the activity in front.
        Utils.init(this)
    }

    /** Asks, through the activity in front, for the manifest's permissions that are not granted yet. */
    fun initPermission() {
        val activity = ActivityUtils.getTopActivity() ?: return
        val missing = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1)
    }

    companion object {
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
