/*
 * One entry of KKKGameRoleData.friendList, with every field mutable.
 */
package cn.draritro.gamesdk.base.entity

class RoleFriend(var roleId: Int, var intimacy: Int, var nexusId: Int, var nexusName: String?)
