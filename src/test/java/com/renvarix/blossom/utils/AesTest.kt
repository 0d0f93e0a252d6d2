/*
 * Checks the two AES helpers. AesUtil must open what an AES-128-CBC cipher with PKCS5 padding and
 * Base64 produces, round-trip its own output, and give null for Base64 text that cipher did not
 * make. Aes128Util must put its IV in the first 16 decoded bytes, emit no whitespace, and open
 * only with the same 16-character key.
 */
package com.renvarix.blossom.utils

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The plain Application keeps the app's own Application class out, while Robolectric still
 * supplies android.util.Base64.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AesTest {

    @Test
    fun loginDataSealedByTheServerOpensInTheApp() {
        val json = """{"token":"t0k3n-0123456789abcdef","nickName":"花花","id":7}"""
        // The server side of the protocol: AES-128-CBC, PKCS5 padding, Base64, with the app's key and IV.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES"),
            IvParameterSpec("YOUR_AES_IV_16BY".toByteArray()))
        val sealed = Base64.encodeToString(cipher.doFinal(json.toByteArray()), Base64.NO_WRAP)

        assertEquals(json, AesUtil.getInstance().decrypt(sealed))
        assertEquals(json, AesUtil.getInstance().decrypt(AesUtil.getInstance().encrypt(json)))
    }

    @Test
    fun aShareLinkThatWasNotSealedGivesNull() {
        assertNull(AesUtil.getInstance().decrypt("bm90IGEgc2VhbGVkIGxpbms="))
    }

    @Test
    fun imPasswordCarriesItsIvAndOpensWithTheTokenKey() {
        // The key is the token's first 16 characters, so the four-character tail plays no part.
        val token = "0123456789abcdefTAIL"
        val sealed = Aes128Util.getInstance().encrypt("eid-42", "utf-8", token.substring(0, 16), "ivivivivivivivi1")

        assertFalse(sealed.contains(Regex("\\s")))
        assertEquals("ivivivivivivivi1", String(Base64.decode(sealed, Base64.DEFAULT).copyOfRange(0, 16)))
        assertEquals("eid-42", Aes128Util.getInstance().decrypt(sealed, "utf-8", token.substring(0, 16)))
        assertNull(Aes128Util.getInstance().decrypt(sealed, "utf-8", "fedcba9876543210"))
    }
}
