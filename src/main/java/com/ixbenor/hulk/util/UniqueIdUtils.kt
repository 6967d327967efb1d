/*
 * Returns a device identifier that stays the same across calls by caching it in the default shared
 * preferences under "device_id". On the first call it joins ANDROID_ID, the build serial and a
 * UUID derived from Build fields with "|", hashes the result with SHA-1 and writes it as 40
 * upper-case hex characters. If nothing was gathered or the hex is empty, a random 32-character
 * UUID string is used instead. The preferences and editor are created lazily and kept in the
 * object's fields, and DeviceUtils.getApplication() must return a usable application before the
 * call.
 */
package com.ixbenor.hulk.util

import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.ixbenor.hulk.push.utils.DeviceUtils
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

object UniqueIdUtils {
    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    fun getDeviceId(): String {
        val applicationContext = DeviceUtils.getApplication()
            .applicationContext
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            editor = prefs!!.edit()
        } else {
            if (editor == null) {
                editor = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .edit()
            }
        }
        // A missing or empty stored value triggers generation; any other stored value is returned
        // unchanged.
        var uniqueID = prefs?.getString("device_id", "") ?: ""
        if (uniqueID.isEmpty()) {
            val sb = StringBuilder()
            val android_id: String? = try {
                Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                ""
            }
            val serial: String? = try {
                Build.SERIAL
            } catch (e: Exception) {
                ""
            }
            // Each Build string adds its length mod 10 as one digit, so a seven-character MODEL
            // adds "7". The hashes of the resulting string and of the serial become the UUID's two
            // 64-bit halves. Any exception leaves this part empty.
            var serial_id = try {
                @Suppress("DEPRECATION")
                val devIdShort = "2022719" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 + Build.HARDWARE.length % 10 + Build.ID.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.SERIAL.length % 10
                UUID(devIdShort.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()
            } catch (e: Exception) {
                ""
            }
            // Removing the dashes leaves 32 hex characters.
            serial_id = serial_id.replace("-", "")
            if (!android_id.isNullOrEmpty()) {
                sb.append(android_id).append("|")
            }
            if (!serial.isNullOrEmpty()) {
                sb.append(serial).append("|")
            }
            if (serial_id.isNotEmpty()) {
                sb.append(serial_id)
            }
            // SHA-1 of the collected identifiers as upper-case hex
            val deviceUniqueId: String? = if (sb.isNotEmpty()) {
                val ids = sb.toString()
                val digestBytes = try {
                    val md: MessageDigest = MessageDigest.getInstance("SHA1")
                    md.reset()
                    md.update(ids.toByteArray())
                    md.digest()
                } catch (e: Exception) {
                    "".toByteArray()
                }
                val sbHex = StringBuilder()
                for (digestByte in digestBytes) {
                    // Masking with 0xFF maps a negative byte such as -1 to 255, giving "ff"; 10
                    // gives "a", which is padded to "0a".
                    val tempStr: String = Integer.toHexString(digestByte.toInt() and 0xFF)
                    when {
                        tempStr.length > 2 -> sbHex.append(tempStr.substring(tempStr.length - 2))
                        tempStr.length == 2 -> sbHex.append(tempStr)
                        tempStr.length == 1 -> sbHex.append("0$tempStr")
                        else -> sbHex.append("00")
                    }
                }
                val hexDigest = sbHex.toString().uppercase(Locale.CHINA)
                if (hexDigest.isNotEmpty()) {
                    hexDigest
                } else {
                    null
                }
            } else {
                null
            }
            // Falls back to a random UUID when no hash could be built
            uniqueID = if (deviceUniqueId != null) {
                deviceUniqueId
            } else {
                UUID.randomUUID().toString().replace("-", "").uppercase(Locale.CHINA)
            }
            // Saving the value lets later calls return it from preferences instead of generating a
            // new one.
            if (prefs != null) {
                editor?.putString("device_id", uniqueID)
                editor?.apply()
                editor?.commit()
            }
        }
        return uniqueID
    }
}
