/*
 * Builds ciphers with SM4 keys through the BouncyCastle provider. The provider is registered under
 * the name "BC" when the SM4 object is first used.
 */
package com.ixbenor.hulk.socket.crypto

import android.annotation.SuppressLint
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.Security

object SM4 {
    init {
        // Removing first replaces any provider already registered as "BC", so the check below
        // finds none and adds this instance.
        Security.removeProvider("BC")
        if (Security.getProvider("BC") == null) {
            Security.addProvider(BouncyCastleProvider())
        }
    }

    @SuppressLint("已重新add BouncyCastleProvider.PROVIDER_NAME")
    fun createCipher(transformation: String, mode: Int, key: ByteArray, iv: ByteArray): Cipher {
        // An SM4 key must be 16 bytes and the IV must suit the transformation's mode, or init
        // throws.
        val cipher = Cipher.getInstance(transformation, "BC")

        val keySpec = SecretKeySpec(key, "SM4")
        val ivSpec = IvParameterSpec(iv)
        cipher.init(mode, keySpec, ivSpec)
        return cipher
    }
}
