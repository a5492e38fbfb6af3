/*
 * Holds a mutable set of device, game and environment attributes, each stored in a private field
 * with a plain getter and setter and no validation or cross-field logic. String fields start empty
 * and the three Int flags start at -1, so reading a value before its setter has run returns that
 * default, never null. The oaid is the only value not stored here: fetchOaid reads it from
 * K3MsaHandler on each call. No synchronization guards the fields, so sharing one instance between
 * threads relies on the callers.
 */
package cn.draritro.apm.datasdk

import cn.draritro.component.tools.msa.K3MsaHandler

class CommonParams {
    private var country: String = "" // 国家
    private var systemLanguage: String = "" // 系统语言
    private var gameName: String = "" // 游戏名称
    private var deviceUuid: String = "" // 设备UUID
    private var gameVersion: String = "" // 游戏版本
    private var cpuCore: String = "" // CPU核数
    private var cpuRate: String = "" // CPU频率
    /**
     * Kept as a String like the CPU fields; this class enforces no unit or format, and it stays
     * empty until setRam... there is no setter, so only its initial empty value is ever returned.
     */
    private var ram: String = ""
    private var cpuModel: String = "" // CPU型号
    /**
     * Stays -1 until setNetworkType is called. The same holds for root and simulator.
     */
    private var networkType: Int = -1 // 网络类型
    private var root: Int = -1 // 是否root
    private var simulator: Int = -1 // 是否模拟器
    private var utma: String = "" // 设备标识utma
    private var operators: String = "" // 运营商
    private var screen: String = "" // 屏幕分辨率
    private var imei: String = "" // IMEI
    private var androidId: String = "" // Android ID
    private var serialNumber: String = "" // 序列号
    private var imsi: String = ""

    fun getAndroidId(): String = androidId

    fun getCountry(): String = country

    /**
     * Accepts any Int; nothing here limits it to particular flag values, so -1 keeps meaning unset
     * only while callers never pass it.
     */
    fun setSimulator(simulator: Int) {
        this.simulator = simulator
    }

    fun getCpuModel(): String = cpuModel

    fun getCpuRate(): String = cpuRate

    fun getDeviceUuid(): String = deviceUuid

    fun getGameName(): String = gameName

    fun getGameVersion(): String = gameVersion

    fun getImei(): String = imei

    fun getImsi(): String = imsi

    fun getSystemLanguage(): String = systemLanguage

    fun setOperators(operators: String) {
        this.operators = operators
    }

    fun setScreen(screen: String) {
        this.screen = screen
    }

    fun setSerialNumber(serialNumber: String) {
        this.serialNumber = serialNumber
    }

    fun getRam(): String = ram

    fun getRoot(): Int = root

    fun getScreen(): String = screen

    fun getSerialNumber(): String = serialNumber

    fun getSimulator(): Int = simulator

    fun getUtma(): String = utma

    fun setAndroidId(androidId: String) {
        this.androidId = androidId
    }

    fun setCountry(country: String) {
        this.country = country
    }

    fun getCpuCore(): String = cpuCore

    fun setCpuModel(cpuModel: String) {
        this.cpuModel = cpuModel
    }

    fun setCpuRate(cpuRate: String) {
        this.cpuRate = cpuRate
    }

    fun setDeviceUuid(deviceUuid: String) {
        this.deviceUuid = deviceUuid
    }

    fun setGameName(gameName: String) {
        this.gameName = gameName
    }

    fun setGameVersion(gameVersion: String) {
        this.gameVersion = gameVersion
    }

    fun setCpuCore(cpuCore: String) {
        this.cpuCore = cpuCore
    }

    fun setImei(imei: String) {
        this.imei = imei
    }

    fun setImsi(imsi: String) {
        this.imsi = imsi
    }

    fun setSystemLanguage(systemLanguage: String) {
        this.systemLanguage = systemLanguage
    }

    fun getNetworkType(): Int = networkType

    /**
     * There is no backing field or setter for this value; each call returns what K3MsaHandler.oaid
     * holds at that moment.
     */
    fun fetchOaid(): String = K3MsaHandler.oaid

    fun getOperators(): String = operators

    fun setUtma(utma: String) {
        this.utma = utma
    }

    fun setNetworkType(networkType: Int) {
        this.networkType = networkType
    }

    fun setRoot(root: Int) {
        this.root = root
    }
}
