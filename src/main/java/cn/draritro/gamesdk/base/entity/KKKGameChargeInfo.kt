/*
 * Mutable purchase description that ChargeTask passes to SdkCore's charge.
 * FuseSelfCheckUtil.invokeCheckChargeParam logs an error when amount, roleId or serverId is unset.
 */
package cn.draritro.gamesdk.base.entity

/**
 * One purchase; amount is in fen. orderId is filled by the SDK's order request.
 */
class KKKGameChargeInfo {
    /**
     * Must be above 0 to pass the self-check; for example, 600 means 6 yuan.
     */
    var amount = 0
    var priceType = 0
    var rate = 0
    var chargeMount = 0
    var productName: String? = null
    var des: String? = null
    var callBackInfo: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var roleLevel: String? = null
    var vipLevel: String? = null
    var productIdCp: String? = null
    var callbackURL: String? = null
    var lastMoney: String? = null
    var sociaty: String? = null
    var sociatylevel: String? = null
    var fortlevel: String? = null
    var petlevel: String? = null
    var uid: String? = null
    var cpSign: String? = null
    var orderId: String? = null
}
