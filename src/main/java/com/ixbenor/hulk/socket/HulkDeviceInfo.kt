package com.ixbenor.hulk.socket

import androidx.annotation.Keep

/**
 * 设备信息
 *
 * @property appKey 业务标识
 * @property appSecret 业务密钥
 * @property appVersion 应用版本
 * @property jPushId 极光推送registerId
 */
@Keep
data class HulkDeviceInfo(val appKey: String, val appSecret: String, val appVersion: String) {

    /**
     * Declared outside the primary constructor, so data-class equals, hashCode, toString and copy
     * ignore it.
     */
    var jPushId: String? = ""

    constructor(appKey: String, appSecret: String, appVersion: String, jPushId: String) : this(
        appKey,
        appSecret,
        appVersion
    ) {
        this.jPushId = jPushId
    }
}
