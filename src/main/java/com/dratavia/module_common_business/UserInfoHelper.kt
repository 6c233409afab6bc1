/*
 * Reads and writes the default SPUtils store: typed values, the token, and the user, which is
 * saved as Gson JSON and parsed back. putUserData stores the primitive types as they are and any
 * other value as its JSON text.
 */
package com.dratavia.module_common_business

import com.blankj.utilcode.util.SPUtils
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.data.owner.UserEntity

/**
 * The stored user data (SharedPreferences), among it the token and the logged-in user.
 */
object UserInfoHelper {

    private const val KEY_TOKEN = "token"
    private const val KEY_USER = "user"

    /**
     * A getter, so SPUtils.getInstance is called on each use.
     */
    private val sp: SPUtils get() = SPUtils.getInstance()

    fun putUserData(key: String, value: Any) {
        // A Double matches none of the branches, so it is stored as its JSON text, for example
        // "1.5" as a string.
        when (value) {
            is Boolean -> sp.put(key, value)
            is Int -> sp.put(key, value)
            is Long -> sp.put(key, value)
            is Float -> sp.put(key, value)
            is String -> sp.put(key, value)
            else -> sp.put(key, GsonUtils.toJson(value))
        }
    }

    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String?) = sp.put(key, value)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key)

    fun putBoolean(key: String, value: Boolean) = sp.put(key, value)

    fun getToken(): String = sp.getString(KEY_TOKEN)

    fun putToken(token: String) = sp.put(KEY_TOKEN, token)

    fun getUser(): UserEntity? = GsonUtils.fromJson2(getString(KEY_USER), UserEntity::class.java)

    /**
     * A null user stores null under the key, so getUser then returns null.
     */
    fun putUser(user: UserEntity?) = putString(KEY_USER, user?.let { GsonUtils.toJson(it) })
}
