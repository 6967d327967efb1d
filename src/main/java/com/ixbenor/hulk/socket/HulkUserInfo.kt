/*
 * Holds a user's registration profile: identity fields, an extra string, and one registration id
 * per push vendor. Both constructors turn a null argument into an empty string, so a new instance
 * has no null fields. The public setters still accept null.
 */
package com.ixbenor.hulk.socket

import androidx.annotation.Keep

/**
 *  注册用户信息
 *
 * @param alias  别名
 * @param phone
 * @param location
 * @param userId
 * @property ext extra字段
 * @property jPushId 极光推送registerId
 * @property huaweiPushId 华为推送registerId
 * @property vivoPushId VIVO推送registerId
 */
@Keep
class HulkUserInfo(
    userId: String? = "",
    alias: String? = "",
    phone: String? = "",
    location: String? = ""
) {

    /**
     * The elvis fallback covers explicit nulls, which the default values alone would not: passing
     * userId = null still gives "".
     */
    var userId: String? = userId ?: ""

    var alias: String? = alias ?: ""

    var phone: String? = phone ?: ""

    var location: String? = location ?: ""

    var ext: String? = ""

    var jPushId: String? = ""

    var huaweiPushId: String? = ""

    var xiaomiPushId: String? = ""

    var oppoPushId: String? = ""

    var vivoPushId: String? = ""

    var meiZuPushId: String? = ""

    constructor(
        userId: String? = null,
        alias: String? = null,
        phone: String? = null,
        location: String?,
        ext: String? = "",
        jPushId: String? = "",
        huaweiPushId: String? = "",
        xiaomiPushId: String? = "",
        oppoPushId: String? = "",
        vivoPushId: String? = "",
        meiZuPushId: String? = ""
    ) : this(
        userId,
        alias,
        phone,
        location
    ) {
        // Applies the primary constructor's null-to-empty rule to the fields that constructor does
        // not take.
        this.ext = ext ?: ""
        this.jPushId = jPushId ?: ""
        this.huaweiPushId = huaweiPushId ?: ""
        this.xiaomiPushId = xiaomiPushId ?: ""
        this.oppoPushId = oppoPushId ?: ""
        this.vivoPushId = vivoPushId ?: ""
        this.meiZuPushId = meiZuPushId ?: ""
    }
}
