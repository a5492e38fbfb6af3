/*
 * Empty class with no members; it carries nothing but its type.
 */
package cn.draritro.gamesdk.base.entity

class LoginInfo
