/*
 * When the privacy dialog is confirmed, stores "is_privacy_accept" as true in user data, then
 * starts permission setup on the GtFutureLife instance.
 */
package com.dratavia.ideallife.activity

import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.module_common_business.UserInfoHelper

object JudgePrivacyEnsureListener : PrivacyDialog.OnEnsureListener {
    override fun onEnsure() {
        UserInfoHelper.putUserData("is_privacy_accept", true)
        GtFutureLife.getInstance().initPermission()

    }

}
