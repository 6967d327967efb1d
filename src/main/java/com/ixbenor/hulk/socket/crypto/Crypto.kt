/*
 * Cipher settings shared by wrapData and unwrapData: the encrypt nibble values and the SM4
 * transformation.
 */
package com.ixbenor.hulk.socket.crypto

/**
 * Values of a frame's encrypt nibble.
 */
const val CRYPTO_NONE = 0x00
const val CRYPTO_SM4 = 0x02

const val SM4_TRANSFORMATION = "SM4/CBC/PKCS5Padding"
