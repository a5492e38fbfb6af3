/*
 * Builds the encrypted upload payload and reads encrypted replies. dataSdkEncryptZip gzips the
 * data, AES-encrypts it with a random 16-char key and RSA-wraps that key. decryptByPublicKey2
 * recovers an AES key, which decryptForNetwork then applies to a reply body.
 */
package cn.draritro.component.tools.encryption

import android.util.Base64
import cn.draritro.component.tools.category.getRandomString
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * RSA (X.509 public key, PKCS#1 padding) carries the AES key; the data itself is AES encrypted.
 */
object K3EncryptionHelper {

    /**
     * gzip the json and encrypt it with a fresh AES key, which goes RSA encrypted with publicKey and Base64'd.
     * Returns [encmask: String, data: ByteArray], or null when any step fails (e.g. an invalid key).
     */
    @JvmStatic
    fun dataSdkEncryptZip(json: String?, publicKey: String): Array<Any>? {
        if (json == null) {
            return null
        }
        return try {
            // 16 chars from an ASCII alphabet are 16 UTF-8 bytes, an AES-128 key; the null iv
            // below makes the same bytes the IV.
            val aesKey = String.getRandomString(16)
            val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            rsa.init(Cipher.ENCRYPT_MODE, publicKey(publicKey))
            // Only the short key goes through RSA, since PKCS#1 v1.5 limits the input to the
            // modulus size minus 11 bytes.
            val encmask = Base64.encodeToString(rsa.doFinal(aesKey.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
            val zipped = ByteArrayOutputStream()
            // use closes the gzip stream, writing its trailer, before zipped is read.
            GZIPOutputStream(zipped).use { it.write(json.toByteArray(Charsets.UTF_8)) }
            // Callers must cast by position: index 0 is a String and index 1 a ByteArray.
            arrayOf(encmask, aes(Cipher.ENCRYPT_MODE, zipped.toByteArray(), aesKey, null))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The AES key the server RSA-encrypted with its private key (Base64 data); throws when it can't be read.
     */
    @JvmStatic
    fun decryptByPublicKey2(data: String, publicKey: String): String {
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(Cipher.DECRYPT_MODE, publicKey(publicKey))
        return String(rsa.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    /**
     * Base64 data AES-decrypted to text; throws when it can't be read.
     */
    @JvmStatic
    fun decryptForNetwork(data: String, aesKey: String, iv: String?): String {
        return String(aes(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), aesKey, iv), Charsets.UTF_8)
    }

    // AES/CBC/PKCS5Padding with the key string's bytes as key, and as IV when iv is null.
    private fun aes(mode: Int, data: ByteArray, key: String, iv: String?): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        // Key bytes must be 16, 24 or 32 long and the IV source at least 16 bytes, or init throws;
        // only the first 16 IV bytes are used.
        cipher.init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec((iv ?: key).toByteArray(Charsets.UTF_8), 0, 16))
        return cipher.doFinal(data)
    }

    private fun publicKey(publicKey: String): PublicKey {
        // Expects the Base64 of a DER-encoded X.509 public key.
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)))
    }
}
