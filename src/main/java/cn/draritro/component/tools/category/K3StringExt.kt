/*
 * String helpers: a fixed-length cut or pad, and random alphanumeric strings drawn from
 * SecureRandom.
 */
package cn.draritro.component.tools.category

import java.security.SecureRandom

private val random = SecureRandom()
private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

/**
 * Exactly length chars: cut when longer, padded with '0' on the right when shorter.
 */
fun String.appendLength(length: Int): String {
    // "abc".appendLength(5) gives "abc00", and "abcdef".appendLength(4) gives "abcd".
    return if (this.length >= length) substring(0, length) else padEnd(length, '0')
}

fun String.Companion.getRandomString(length: Int): String {
    // Length 0 gives ""; a negative length throws here in StringBuilder.
    val buf = StringBuilder(length)
    // Each char is drawn uniformly from the 62 letters and digits.
    repeat(length) { buf.append(CHARS[random.nextInt(CHARS.length)]) }
    return buf.toString()
}
