package com.obnelix.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.obnelix.im.YunxinLoginInfo
import com.obnelix.ui.main.AppConfigEntity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.main.UserPrivilegeEntity
import com.obnelix.ui.message.IntroducerEntity
import com.obtalio.tbcommon.utils.SPUtils
import java.lang.reflect.Type

/**
 * The logged-in user's data, kept in SPUtils so that it survives a restart; objects are stored as
 * Gson JSON.
 *
 * Callers use three forms: functions (getX()/setX()), properties (x, x = …) and, from Java,
 * CacheDataUtils.INSTANCE.getX(). Where a value has both a function and a property, the
 * property's JVM accessor is renamed so the two do not clash.
 */
object CacheDataUtils {
    private const val KEY_TOKEN = "token"
    private const val KEY_IM_ACCOUNT = "imAccount"
    private const val KEY_IM_TOKEN = "imToken"
    private const val KEY_USER_INFO = "userInfoData"
    private const val KEY_VIP_PRIVILEGE = "vipPrivilege"
    private const val KEY_PERVIEW = "isPerview"
    private const val KEY_USER_AGREE = "isUserAgree"
    private const val KEY_PUSH_DEVICE_TOKEN = "pushDeviceToken"
    private const val KEY_FIRST_START = "firstStart"
    private const val KEY_USER_PRIVILEGE = "userPrivilegeData"
    private const val KEY_HONGNIANG = "hongniangData"
    private const val KEY_APP_CONFIG = "appConfigEntityData"
    private const val KEY_INFO_PERFECT = "infoPerfect"

    private val gson = Gson()

    /**
     * The user info parsed from the stored JSON, kept while the stored JSON is the same, so that
     * repeated reads return the same object without parsing again.
     */
    private var userInfoCache: UserInfoEntity? = null
    private var userInfoJson = ""

    /**
     * Kotlin callers also write CacheDataUtils.INSTANCE.x, as Java callers do.
     */
    val INSTANCE: CacheDataUtils
        get() = this

    /**
     * The server's session token; "" when nobody is logged in.
     */
    var token: String
        get() = SPUtils.getString(KEY_TOKEN, "")
        @JvmName("writeToken")
        set(value) = setToken(value)

    fun setToken(token: String?) {
        SPUtils.saveString(KEY_TOKEN, token ?: "")
    }

    /**
     * The IM account and token; null when none is stored.
     */
    var imLoginInfo: YunxinLoginInfo?
        get() {
            val account = SPUtils.getString(KEY_IM_ACCOUNT, "")
            val imToken = SPUtils.getString(KEY_IM_TOKEN, "")
            if (account.isEmpty() && imToken.isEmpty()) return null
            val info = YunxinLoginInfo()
            info.account = account
            info.token = imToken
            return info
        }
        @JvmName("writeImLoginInfo")
        set(value) = setImLoginInfo(value)

    fun setImLoginInfo(info: YunxinLoginInfo?) {
        SPUtils.saveString(KEY_IM_ACCOUNT, info?.account ?: "")
        SPUtils.saveString(KEY_IM_TOKEN, info?.token ?: "")
    }

    @Synchronized
    fun getUserInfoData(): UserInfoEntity? {
        val json = SPUtils.getString(KEY_USER_INFO, "")
        if (json != userInfoJson) {
            userInfoCache = fromJson(json, UserInfoEntity::class.java)
            userInfoJson = json
        }
        return userInfoCache
    }

    @Synchronized
    fun setUserInfoData(userInfo: UserInfoEntity?) {
        val json = if (userInfo == null) "" else gson.toJson(userInfo)
        SPUtils.saveString(KEY_USER_INFO, json)
        userInfoCache = userInfo
        userInfoJson = json
    }

    var userInfoData: UserInfoEntity?
        @JvmName("readUserInfoData")
        get() = getUserInfoData()
        @JvmName("writeUserInfoData")
        set(value) = setUserInfoData(value)

    var vipPrivilege: Boolean
        get() = SPUtils.getBoolean(KEY_VIP_PRIVILEGE, false)
        @JvmName("writeVipPrivilege")
        set(value) = setVipPrivilege(value)

    fun setVipPrivilege(vipPrivilege: Boolean) {
        SPUtils.saveBoolean(KEY_VIP_PRIVILEGE, vipPrivilege)
    }

    fun hasVipPrivilege(): Boolean = vipPrivilege

    /**
     * Guest ("preview") mode: browsing without an account. The log-in and guide screens write the
     * same SPUtils key directly.
     */
    val isPerview: Boolean
        get() = SPUtils.getBoolean(KEY_PERVIEW, false)

    fun getIsPerview(): Boolean = isPerview

    /**
     * Whether the user has accepted the privacy agreement.
     */
    var isUserAgree: Boolean
        get() = SPUtils.getBoolean(KEY_USER_AGREE, false)
        set(value) = SPUtils.saveBoolean(KEY_USER_AGREE, value)

    /**
     * The device token of the push service, registered with the server after every log-in; "" until
     * the push service has given one.
     */
    var pushDeviceToken: String
        @JvmName("readPushDeviceToken")
        get() = SPUtils.getString(KEY_PUSH_DEVICE_TOKEN, "")
        set(value) = SPUtils.saveString(KEY_PUSH_DEVICE_TOKEN, value)

    fun getPushDeviceToken(): String = pushDeviceToken

    fun setFirstStart(firstStart: Boolean) {
        SPUtils.saveBoolean(KEY_FIRST_START, firstStart)
    }

    fun setUserPrivilegeData(privileges: List<UserPrivilegeEntity>?) {
        saveJson(KEY_USER_PRIVILEGE, privileges)
    }

    fun getUserPrivilegeData(): List<UserPrivilegeEntity>? =
        fromJson(SPUtils.getString(KEY_USER_PRIVILEGE, ""), object : TypeToken<List<UserPrivilegeEntity>>() {}.type)

    /**
     * The matchmaker (红娘) of the user.
     */
    fun setHongniangData(introducer: IntroducerEntity?) {
        saveJson(KEY_HONGNIANG, introducer)
    }

    fun getHongniangData(): IntroducerEntity? =
        fromJson(SPUtils.getString(KEY_HONGNIANG, ""), IntroducerEntity::class.java)

    val hongniangData: IntroducerEntity?
        @JvmName("readHongniangData")
        get() = getHongniangData()

    fun setAppConfigEntityData(config: AppConfigEntity?) {
        saveJson(KEY_APP_CONFIG, config)
    }

    fun getAppConfigEntityData(): AppConfigEntity? =
        fromJson(SPUtils.getString(KEY_APP_CONFIG, ""), AppConfigEntity::class.java)

    val appConfigEntityData: AppConfigEntity?
        @JvmName("readAppConfigEntityData")
        get() = getAppConfigEntityData()

    /**
     * Whether the "complete your profile" dialog is still to be shown; it is shown until it has
     * been closed once.
     */
    fun setInfoPerfect(show: Boolean) {
        SPUtils.saveBoolean(KEY_INFO_PERFECT, show)
    }

    fun hasShowInfoPerfect(): Boolean = SPUtils.getBoolean(KEY_INFO_PERFECT, true)

    private fun saveJson(key: String, value: Any?) {
        SPUtils.saveString(key, if (value == null) "" else gson.toJson(value))
    }

    /**
     * An empty or unreadable value counts as absent.
     */
    private fun <T> fromJson(json: String, type: Type): T? {
        if (json.isEmpty()) return null
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
