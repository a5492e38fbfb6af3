/*
 * Declares an empty class with no members, state or behavior.
 */
package cn.draritro.gamesdk.entry

class CommonEvent
