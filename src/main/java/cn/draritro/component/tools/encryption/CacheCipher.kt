/*
 * Symmetric string encryption for cached ids. encrypt and decrypt are inverses given the same key
 * string, and both return null instead of throwing.
 */
package cn.draritro.component.tools.encryption

import android.text.TextUtils
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the cached device ids: AES/CBC/PKCS5Padding with the SHA-256 of the key string, a random IV put
 * before the cipher text, Base64 as a whole.
 */
object CacheCipher {

    @JvmStatic
    fun encrypt(value: String?, key: String): String? {
        if (TextUtils.isEmpty(value)) {
            return null
        }
        return try {
            // A fresh IV on every call makes equal inputs encrypt differently; decrypt reads it
            // back from the first 16 bytes.
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), IvParameterSpec(iv))
            // The layout is 16 IV bytes, then the cipher text, so "abc" becomes 16 + 16 bytes, or
            // 44 Base64 chars.
            Base64.encodeToString(iv + cipher.doFinal(value!!.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * null for empty input, or for text not encrypted with this key.
     */
    @JvmStatic
    fun decrypt(value: String?, key: String): String? {
        if (TextUtils.isEmpty(value)) {
            return null
        }
        return try {
            val bytes = Base64.decode(value, Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // Input that decodes to fewer than 16 bytes fails here and returns null.
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), IvParameterSpec(bytes, 0, 16))
            String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun keySpec(key: String): SecretKeySpec {
        // SHA-256 always gives 32 bytes, so any key string yields a valid AES-256 key.
        return SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
    }
}
