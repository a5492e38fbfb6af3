/*
 * Checks the tools layer under Robolectric. It covers the common request params gathered when the
 * game's activity starts, device ids kept as an app-private copy and an external copy, the cache
 * cipher, the data SDK's RSA-plus-AES packing, and the OAID lookup that starts when the consent
 * dialog is agreed. Before each test the cached utma and CommonParamMap's initialized flag are
 * cleared by reflection, and a fixed Android id is set, so every test derives ids from the same
 * device. External storage is off by default; grantStorage mounts it and grants both storage
 * permissions.
 */
package cn.draritro.component.tools

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.draritro.apm.datasdk.DataManager
import cn.draritro.component.tools.device.DeviceIdStore
import cn.draritro.component.tools.encryption.CacheCipher
import cn.draritro.component.tools.encryption.K3EncryptionHelper
import cn.draritro.component.tools.file.K3SDCardUtils
import cn.draritro.component.tools.msa.K3MsaHandler
import cn.draritro.component.tools.network.check.K3NetworkCheckUtils
import cn.draritro.gamesdk.WelcomeActivity
import cn.draritro.gamesdk.base.entity.CommonParamMap
import com.unity3d.android4unity.MainActivity
import fuseserver.FuseServer
import java.io.File
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val androidId = "9774d56d682e549c"

    @Before
    fun resetSingletons() {
        // Objects outlive a test in Robolectric's shared sandbox; the files under them don't.
        setStatic(DeviceIdStore::class.java, "cachedUtma", null)
        setStatic(CommonParamMap::class.java, "initialized", false)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    private fun grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // Robolectric's default: none
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The two places DeviceIdStore keeps each id file: the app's files directory and an external
     * Android/data folder.
     */
    private fun appCopy(name: String) = File(app.filesDir, name)
    private fun sdCopy(name: String) = File(Environment.getExternalStorageDirectory(), "Android/data/sampleco/$name")
    /**
     * Gives the MD5 digest as lowercase hex, two digits per byte.
     */
    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun commonParamsComeFromManifestAndDevice() {
        grantStorage()
        FuseServer.start(18780)
        app.getSharedPreferences("fuse_guid", Context.MODE_PRIVATE).edit().putString("guid", "g42").commit()
        app.getSharedPreferences("dialog_yinsi_is_agree", Context.MODE_PRIVATE).edit().putBoolean("is_agree", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertEquals("1001", CommonParamMap["package_id"])
        assertEquals("2001", CommonParamMap["game_id"])
        assertEquals("5", CommonParamMap["channel_id"]) // 3KWAN_DeployId replaces 3KWAN_PlatformChannelId 311
        val channel = CommonParamMap["channel"].toString()
        assertTrue(channel.isNotEmpty())
        // The MD5 of package id, game id, channel and AR joined by underscores. For channel el the
        // text is 1001_2001_el_AR.
        assertEquals(md5("1001_2001_${channel}_AR"), CommonParamMap["package_md5"])
        assertEquals(app.packageName, CommonParamMap["package_name"])
        assertEquals("1.0.0", CommonParamMap["game_version"])
        assertEquals(androidId, CommonParamMap["android_id"])
        assertEquals(Build.VERSION.RELEASE, CommonParamMap["os_version"])
        assertTrue(CommonParamMap["screen"].toString().matches(Regex("\\d+x\\d+")))
        assertEquals("0", CommonParamMap["simulator"])
        assertEquals(CommonParamMap["net"], K3NetworkCheckUtils.netType)
        // With a guid the utma is the digest of model, mac and guid; the uuid is generated, then kept.
        val mac = CommonParamMap["mac"].toString().let { if (it == "none") "" else java.net.URLDecoder.decode(it, "UTF-8") }
        assertEquals(md5(Build.MODEL + mac + "g42"), CommonParamMap["utma"])
        assertEquals(CommonParamMap["utma"], DeviceIdStore.getUtma(app))
        val uuid = CommonParamMap["device_uuid"].toString()
        // uar_ followed by ten digits and 18 lowercase letters or digits.
        assertTrue(uuid, uuid.matches(Regex("uar_\\d{10}[a-z0-9]{18}")))
        assertEquals(uuid, DeviceIdStore.getUuid(app))
        // Both copies hold it encrypted.
        val stored = sdCopy("UUID_C.DAT").readText()
        assertFalse(stored.contains(uuid))
        assertEquals(uuid, CacheCipher.decrypt(stored, "CACHE_CIPHER_KEY"))
        assertEquals(uuid, CacheCipher.decrypt(appCopy("UUID_C.DAT").readText(), "CACHE_CIPHER_KEY"))
    }

    @Test
    fun idsSurviveALostCopyOnEitherSide() {
        grantStorage()
        val uuid = DeviceIdStore.getUuid(app)
        val utma = DeviceIdStore.getUtma(app)
        assertTrue(utma, utma.matches(Regex("ar_\\d{10}[a-z0-9]{19}"))) // no guid: random
        for (name in listOf("UUID_C.DAT", "UTMA_C.DAT")) {
            assertTrue(appCopy(name).delete())
            setStatic(DeviceIdStore::class.java, "cachedUtma", null)
            assertEquals(uuid, DeviceIdStore.getUuid(app))
            assertEquals(utma, DeviceIdStore.getUtma(app))
            assertTrue(appCopy(name).exists())
            assertTrue(sdCopy(name).delete())
            setStatic(DeviceIdStore::class.java, "cachedUtma", null)
            assertEquals(uuid, DeviceIdStore.getUuid(app))
            assertEquals(utma, DeviceIdStore.getUtma(app))
            assertTrue(sdCopy(name).exists())
        }

        assertEquals("", DeviceIdStore.getTkid(app)) // nothing generates a tkid
        DeviceIdStore.setTkid(app, "tk1")
        assertEquals("tk1", DeviceIdStore.getTkid(app))
        DeviceIdStore.setTkid(app, "tk2") // the external copy keeps its first value
        assertEquals("tk2", DeviceIdStore.getTkid(app))
        appCopy("TKID_C.DAT").delete()
        // So a read prefers the app copy and falls back to the external one.
        assertEquals("tk1", DeviceIdStore.getTkid(app))

        DeviceIdStore.writeGuidFile(app, "g42")
        // The guid file holds the guid as plain text under fuse_infos.
        assertEquals("g42", File(K3SDCardUtils.getPrivatePath(app, "fuse_infos") + "GUID_C.DAT").readText())
    }

    @Test
    fun withoutPermissionOrStorageOnlyTheAppCopyCounts() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val uuid = DeviceIdStore.getUuid(app)
        assertEquals(uuid, DeviceIdStore.getUuid(app))
        assertFalse(sdCopy("UUID_C.DAT").exists())
        DeviceIdStore.writeGuidFile(app, "g42")
        assertFalse(File(K3SDCardUtils.getPrivatePath(app, "fuse_infos") + "GUID_C.DAT").exists())

        grantStorage()
        assertEquals(uuid, DeviceIdStore.getUuid(app)) // mirrored now that it may
        assertTrue(sdCopy("UUID_C.DAT").exists())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        appCopy("UUID_C.DAT").delete()
        assertNotEquals(uuid, DeviceIdStore.getUuid(app)) // both copies empty as far as it can see
    }

    @Test
    fun encryptionRoundTripsWithTheGivenKeys() {
        val enc = CacheCipher.encrypt("uar_1", "k1")
        assertNotEquals("uar_1", enc)
        assertEquals("uar_1", CacheCipher.decrypt(enc, "k1"))
        assertNull(CacheCipher.decrypt(enc, "k2"))

        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val json = """{"rows":"1","data":[{"event":"keepalive"}]}"""
        // Returns the AES key, RSA-encrypted and in base64, and the gzip of the JSON encrypted
        // with that key. The test unwraps both with the private key.
        val result = K3EncryptionHelper.dataSdkEncryptZip(json, publicKey)!!
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        val aesKey = String(rsa.doFinal(Base64.decode(result[0] as String, Base64.NO_WRAP)))
        val zipped = aes(Cipher.DECRYPT_MODE, aesKey).doFinal(result[1] as ByteArray)
        assertEquals(json, GZIPInputStream(zipped.inputStream()).readBytes().decodeToString())

        // The server's side: the AES key RSA-encrypted with the private key, the token with that key.
        rsa.init(Cipher.ENCRYPT_MODE, keys.private)
        val encKey = Base64.encodeToString(rsa.doFinal("0123456789abcdef".toByteArray()), Base64.NO_WRAP)
        // Decrypting with the public key reverses the private-key encryption and gives back the
        // 16-character AES key.
        val key = K3EncryptionHelper.decryptByPublicKey2(encKey, publicKey)
        assertEquals("0123456789abcdef", key)
        val token = Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal("{\"Project\":\"p\"}".toByteArray()), Base64.NO_WRAP)
        assertEquals("{\"Project\":\"p\"}", K3EncryptionHelper.decryptForNetwork(token, key, null))

        // Packing with HIDDEN_KEY returns null instead of throwing.
        assertNull(K3EncryptionHelper.dataSdkEncryptZip(json, HIDDEN_KEY))
    }

    /**
     * Uses the key's own bytes as the IV, so both sides need only the key. A 16-byte key gives
     * AES-128.
     */
    private fun aes(mode: Int, key: String) = Cipher.getInstance("AES/CBC/PKCS5Padding")
        .apply { init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(key.toByteArray())) }

    @Test
    fun oaidLookupAfterConsentEndsInDataManager() {
        DataManager.oaid = ""
        K3MsaHandler.oaid = ""
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // Runs the posted main-thread work so the dialog is showing before it is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("1.1.0", K3MsaHandler.get().oaidVersion)
        val oaid = UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        assertEquals(oaid, app.getSharedPreferences("kkk_data", Context.MODE_PRIVATE).getString("xxxxxx", null))
        assertEquals(oaid, DataManager.oaid)
    }

    /**
     * Searches the views depth-first for a TextView with exactly this text and clicks the first
     * match. It returns whether performClick handled the click, or false when nothing matches.
     */
    private fun click(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) return view.performClick()
        return view is ViewGroup && (0 until view.childCount).any { click(view.getChildAt(it), text) }
    }

    companion object {
        // DataCenterReporter's own key, hidden by the source.
        const val HIDDEN_KEY = "MIGfMA0GCSsYEHz0TPYJBYVCR9UEUOAEaCSNeARFUZZPEmwKOX9bq/iG9h+I5JHVy8MjSJNPXHWwglnN62GXmn0dSjCXNLgF5G0w3qOY82dsY2py7xswvi5j6ujhuCFCG3LEc83+Xg0j20/BZIAOZ9o0O9wcLMu1EQQgcWDWM4rlQTrNbEFDo7S9Hv6wcExh6jwXcoEd1j9S4n/ePaKDVUXK"
    }
}
