package com.dratavia.module_common_business.config;

import com.dratavia.module_common_business.UserInfoHelper;
import com.dratavia.module_common_business.data.owner.UserEntity;

/**
 * The current town, area and login state of the app.
 */
public class AppConfig {

    public static String currentTownId;
    public static String currentAreaName;
    public static String currentAreaId;
    public static boolean login;

    public static String getCurrentTownId() {
        return currentTownId;
    }

    public static String getCurrentAreaName() {
        return currentAreaName;
    }

    public static UserEntity getApplicationUser() {
        return UserInfoHelper.INSTANCE.getUser();
    }
}
