package cn.draritro.apm.datasdk

import cn.draritro.component.tools.msa.K3MsaHandler

/**
 * Values attached to reports. Unset strings read as empty and unset ints as -1. No setter
 * validates its input, and none of the fields is synchronized.
 */
class CommonParams {
    private var gameId: String = "" // 游戏ID
    private var channelName: String = ""// 渠道名称
    private var packageId: String = ""// 包ID
    private var appId: String = "" // 应用ID
    private var deviceId: String = "" //设备ID
    private var brand: String = "" // 设备厂商
    private var model: String = "" // 设备型号
    private var deviceToken: String = ""
    private var osVersion: String = "" //  系统版本
    /**
     * Stays -1 until setBatteryLevel is called. The same holds for networkType and platformType.
     */
    private var batteryLevel: Int = -1 // 设备电量
    private var networkType: Int = -1 // 网络类型
    private var platformType: Int = -1 // 平台类型
    private var roleId: String = "" // 角色ID
    private var roleName: String = "" // 角色名称
    private var userId: String = "" // 用户ID
    private var serverName: String = "" // 区服名称
    private var accountId: String = "" // 账号ID
    private var sessionToken: String = "" // 登录态
    private var region: String = ""

    fun getAccountId(): String = accountId

    fun getGameId(): String = gameId

    fun setPlatformType(platformType: Int) {
        this.platformType = platformType
    }

    fun getOsVersion(): String = osVersion

    fun getModel(): String = model

    fun getAppId(): String = appId

    fun getPackageId(): String = packageId

    fun getDeviceId(): String = deviceId

    fun getServerName(): String = serverName

    fun getRegion(): String = region

    fun getChannel(): String = channelName

    fun setRoleName(roleName: String) {
        this.roleName = roleName
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setSessionToken(token: String) {
        this.sessionToken = token
    }

    fun getDeviceToken(): String = deviceToken

    fun getNetworkType(): Int = networkType

    fun getUserId(): String = userId

    fun getSessionToken(): String = sessionToken

    fun getPlatformType(): Int = platformType

    fun getRoleId(): String = roleId

    fun setAccountId(accountId: String) {
        this.accountId = accountId
    }

    fun setGameId(gameId: String) {
        this.gameId = gameId
    }

    fun getBrand(): String = brand

    fun setOsVersion(osVersion: String) {
        this.osVersion = osVersion
    }

    fun setModel(model: String) {
        this.model = model
    }

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun setPackageId(packageId: String) {
        this.packageId = packageId
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setBrand(brand: String) {
        this.brand = brand
    }

    fun setServerName(serverName: String) {
        this.serverName = serverName
    }

    fun setRegion(region: String) {
        this.region = region
    }

    fun setChannelName(channelName: String) {
        this.channelName = channelName
    }

    fun getBatteryLevel(): Int = batteryLevel

    /**
     * Unlike the other getters, this value is not stored: each call asks K3MsaHandler again.
     */
    fun fetchOaid(): String = K3MsaHandler.oaid

    fun getRoleName(): String = roleName

    fun setRoleId(roleId: String) {
        this.roleId = roleId
    }

    fun setBatteryLevel(batteryLevel: Int) {
        this.batteryLevel = batteryLevel
    }

    fun setNetworkType(networkType: Int) {
        this.networkType = networkType
    }
}
