/*
 * Signs a string with an RSA private key using SHA1WithRSA: the key arrives as Base64 PKCS#8 text,
 * the content is signed as UTF-8 bytes, and the signature is returned Base64-encoded.
 */
package com.fenneno.app.wxapi

import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

object SignUtils {
    private val ALGORITHM = "RSA"

    private val SIGN_ALGORITHMS = "SHA1WithRSA"

    private val DEFAULT_CHARSET = "UTF-8"

    /**
     * Any failure, such as a malformed key or bad Base64 input, is printed and turned into a null
     * return instead of an exception, so callers must check for null.
     */
    fun sign(content: String, privateKey: String): String? {
        try {
            val priPKCS8 = PKCS8EncodedKeySpec(Base64.decode(privateKey))
            val keyf = KeyFactory.getInstance(ALGORITHM)
            val priKey = keyf.generatePrivate(priPKCS8)
            val signature = Signature.getInstance(SIGN_ALGORITHMS)
            signature.initSign(priKey)
            val charset = Charset.forName(DEFAULT_CHARSET)
            signature.update(content.toByteArray(charset))
            val signed = signature.sign()
            return Base64.encode(signed)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
